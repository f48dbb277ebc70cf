/**
 * Carries one request and its reply between message handlers and queues, with -1 or empty strings
 * marking unset fields. The two-argument constructor builds an internal request by first applying
 * every default, then setting the sort and the request text. clone assigns each field one by one,
 * so the copy shares the same handler and callback queue objects as the original. Later
 * assignments to either message's fields do not affect the other.
 */
class Message
{
	/**
	 * The constant groups reuse values, such as 2 for both a details code and MAIL_SORT_INCOMING,
	 * so each value only has meaning in the field it belongs to.
	 */
	final static int DETAILS_SENT_NO_REPLY = 2;
	final static int DETAILS_UNABLE_TO_SEND = 1;
	final static int MAIL_SORT_INCOMING = 2;
	final static int MAIL_SORT_INTERNAL = 3;
	final static int MAIL_SORT_OUTGOING = 1;
	final static int STATUS_GOOD = 0;
	final static int STATUS_LINK_DOWN = 1;
	final static String internalRequest = "Internal Request";
	public String action;
	public int argument0;
	public int argument1;
	public int argument2;
	public MessageQueue callBackMailBox;
	public boolean callBackValid;
	public int controller;
	public String error;
	public int mailSort;
	public boolean mainPageWait;
	public AbstractMessageHandler messageHandler;
	public String payload;
	public String request = "";
	public String response;
	public String responseError;
	public int responseStatus;
	public int status;
	public String tag;
	public int ticker;
	public String type;

	public Message(int mailSort, String request)
	{
		// Runs the defaults first, so every field not set below keeps its unset value.
		this();
		this.mailSort = mailSort;
		action = internalRequest;
		this.request = request;
	}

	public Message()
	{
		action = "";
		response = "";
		controller = -1;
		argument0 = -1;
		argument1 = -1;
		argument2 = -1;
		mailSort = -1;
		type = "";
		payload = "";
		ticker = -1;
		status = STATUS_GOOD;
		tag = "";
		mainPageWait = false;
		messageHandler = null;
		error = "";
		responseStatus = -1;
		responseError = "";
		callBackMailBox = null;
		callBackValid = false;
	}

	public Object clone()
	{
		Message newMessage = new Message();
		newMessage.request = request;
		newMessage.action = action;
		newMessage.response = response;
		newMessage.controller = controller;
		newMessage.argument0 = argument0;
		newMessage.argument1 = argument1;
		newMessage.argument2 = argument2;
		newMessage.mailSort = mailSort;
		newMessage.type = type;
		newMessage.payload = payload;
		newMessage.status = status;
		newMessage.ticker = ticker;
		newMessage.tag = tag;
		newMessage.mainPageWait = mainPageWait;
		newMessage.messageHandler = messageHandler;
		newMessage.error = error;
		newMessage.responseStatus = responseStatus;
		newMessage.responseError = responseError;
		newMessage.callBackMailBox = callBackMailBox;
		newMessage.callBackValid = callBackValid;
		return newMessage;
	}
}
