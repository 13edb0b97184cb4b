/*
 * Process-wide singleton that runs a user search for the session user, parses the reply into
 * SearchUserInfo, and returns null when parsing fails or the reply is not OK.
 */
package unnamed;

import com.qk.butterfly.gson.SearchUserInfo;

public class SearchUserRepository extends ManagedBase {
	private static SearchUserRepository instance;

	public static synchronized SearchUserRepository getInstance() {
		if (instance == null) {
			instance = new SearchUserRepository();
		}
		return instance;
	}

	@Override
	public void clean() {

	}

	/**
	 * Sent with every search; defaults to 0.
	 */
	public int searchType;

	public SearchUserInfo searchUsers(String keyword, int pageIndex) {
		String jsonText = RemoteApi.searchRecord(UserSession.getUid(), keyword, pageIndex, searchType);
		SearchUserInfo searchRecords = ApiClient.parseResult(SearchUserInfo.class,
				jsonText, false);
		return (searchRecords == null || !searchRecords.isOK()) ? null : searchRecords;
	}

}
