package unnamed;

/**
 * Response type for active reports; adds nothing to BaseResponse.
 */
public class ActiveResponse extends BaseResponse {
}
