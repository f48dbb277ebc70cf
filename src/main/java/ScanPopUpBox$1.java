/**
 * Declares an empty package-private class with no members.
 */
class ScanPopUpBox$1
{
}
