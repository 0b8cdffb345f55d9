// Stand-in for the store's in-app billing library (billing.googleapi, not that library): the
// outcome of a billing call, 0 meaning success.
package billing.googleapi;

public class IabResult {

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
