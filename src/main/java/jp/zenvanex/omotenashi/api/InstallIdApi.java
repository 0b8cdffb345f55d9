package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.InstallIdManger;
import jp.zenvanex.omotenashi.id.SharedPreferencesInstallIdManager;

/**
 * Provide a simple way to get the InstallId synchronously
 */
public class InstallIdApi {

  private InstallIdManger iim;
  private Context context;

  /**
   * Set context and default id manager.
   *
   * @param context
   */
  public InstallIdApi(Context context) {
    this(context, new SharedPreferencesInstallIdManager(context));
  }


  /**
   * Set context and id manager.
   *
   * @param context
   * @param iim
   */
  public InstallIdApi(Context context, InstallIdManger iim) {
    this.context = context;
    this.iim = iim;
  }

  /**
   * Return the installId read from the default id manager.
   *
   * @param context
   * @return installId
   */
  public static String getInstallId(Context context) {
    InstallIdApi api = new InstallIdApi(context);
    // Returns whatever the default manager has stored. This is not sent over the network.
    return api.iim.read();
  }
}
