/*
 * Constant label arrays for user status, pronouns and report categories; reportCategoryIds pairs
 * with reportCategories by index.
 */
package unnamed;

public class TypeLabels {
	
	public static final String userStatusLabels[] = {"非会员","过期会员","会员", "会员"};
	public static final String[] genderPronouns = {"他", "他", "她"}; 

	public static final String[] reportCategories = { "色情欺诈", "垃圾广告", "骚扰谩骂", "政治敏感" };
	public static final int[] reportCategoryIds = { 1, 2, 3, 4 };

}
