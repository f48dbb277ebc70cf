/**
 * Declares an empty class that holds no fields, methods or state.
 */
class DatabaseManager$1 {}
