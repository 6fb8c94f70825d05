/*
 * Holds game-wide settings as static fields that SaveStore writes to and reads back from record
 * stores, plus four-entry tables of names, flags, hint texts, codes and prices.
 */
package sms;

public final class GameData {
	/**
	 * Stored as a four-byte int in the "TaFangSKILL" store.
	 */
	public static int skill = 0;

	/**
	 * Each flag is saved as a single boolean in its own record store.
	 */
	public static boolean doubleExp, activeStory, active4Level;

	public static int startMoney;

	public static final String[] saveNames = { "01", "02", "03", "04" };

	public static final boolean[] flags = { true, false, false, true };

	/**
	 * Four hint texts held as Unicode escapes, one entry per slot of the tables beside it.
	 */
	public static final String[] hints = {
			"\u91d1\u94b1\u4e0d\u662f\u4e07\u80fd\u7684\uff0c\u6ca1\u6709\u91d1\u94b1\u662f\u4e07\u4e07\u4e0d\u80fd\u7684\uff01\u7acb\u523b\u589e\u52a0\u521d\u59cb\u91d1\u5e01\uff0c\u5efa\u9020\u66f4\u591a\u690d\u7269,\u62b5\u6297\u50f5\u5c38\u7684\u8fdb\u653b",
			"\u8bd5\u73a9\u7ed3\u675f\uff0c\u5982\u679c\u4f60\u60f3\u7ee7\u7eed\u4f53\u9a8c\u4fdd\u536b\u5bb6\u56ed\uff0c\u548c\u50f5\u5c38\u6297\u4e89\u7684\u4e50\u8da3\uff0c\u8bf7\u7acb\u5373\u5f00\u542f\u540e\u7eed\u7cbe\u5f69\u5267\u60c5!",
			"\u5982\u679c\u4f60\u559c\u6b22\u6311\u6218\u5e26\u6765\u7684\u6fc0\u60c5\uff0c\u90a3\u5c31\u8bf7\u8fdb\u5165\u6311\u6218\u6a21\u5f0f\uff0c\u6311\u6218\u5854\u9632\u7684\u771f\u6b63\u96be\u5ea6",
			"\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\uff0c\u76f4\u63a5\u79d2\u6740\u90a3\u4e9b\u53ef\u6076\u7684\u50f5\u5c38\uff0c\u83b7\u5f97\u80dc\u5229" };

	public static final String[] codes = { "01", "01", "01", "01" };

	public static final int[] prices = { 20, 40, 20, 20 };
}
