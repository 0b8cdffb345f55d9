/*
 * Extension entry point whose createContext hands the base class a new InAppBillingContext on
 * every call.
 */
package jp.lanroren.inappbilling;

import jp.lanroren.inappbilling.utils.Debug;

/**
 * 関連するコンテキスト、機能を提供するクラス.
 */
public class InAppBillingExtension extends AbstractExtension {

	private static final String TAG = InAppBillingExtension.class.getSimpleName();

	@Override
	protected AbstractContext createContext()
	{
		Debug.log(TAG, "createContext");

		return new InAppBillingContext();
	}
}
