package unnamed;

/**
 * Response type for active reports; adds nothing to BaseResult.
 */
public class ActiveResponse extends BaseResult {
}
