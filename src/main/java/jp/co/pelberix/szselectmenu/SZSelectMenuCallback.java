/*
 * Receives the option map the user tapped in the select menu.
 */
package jp.co.pelberix.szselectmenu;

import java.util.Map;

/**
 * Public Callback
 *
 */
public interface SZSelectMenuCallback {
	
	public void selectCallback(Map<String, Object> select);
	
}
