/*
 * Base for controllers bound to one extension context, which subclasses reach through
 * getContext(). Its constructor also switches debug logging on and passes the context to
 * Message.setFREContext.
 */
package jp.lanroren.exfiles.fre;

abstract public class AbstractController {

	public static final String	TAG	= AbstractController.class.getSimpleName();

	//--------------------------------------------------------------------------
	//
	// Private Variables
	//
	//--------------------------------------------------------------------------
	private final AbstractContext context;

	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	//--------------------------------------------------------------------------
	public AbstractController(AbstractContext context) {
		this.context = context;

		// Every controller construction forces logging back on, undoing any earlier
		// setDebugMode(false) from ActionScript.
		Debug.setDebugMode(true);
		Message.setFREContext(context);
	}

	//--------------------------------------------------------------------------
	//
	// Protected functions
	//
	//--------------------------------------------------------------------------
	protected AbstractContext getContext() {
		return context;
	}
}
