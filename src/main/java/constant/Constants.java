package constant;

/**
 * GPS 手表部分的常量。
 * SERVER_ADDRESS: 手表服务器地址 (不以 / 结尾), 启动时由 config.ServerSettings 从
 * assets/settings.properties 的 gps.address 写入。
 * watch_Version / watch_AlertType: 每行 [手表 id, 值], 空串表示空行, 按手表缓存版本号和提醒方式。
 */
public class Constants {

	public static String SERVER_ADDRESS = "http://127.0.0.1:8092";

	private static final int WATCH_CACHE_ROWS = 20;

	public static String[][] watch_Version = emptyRows();
	public static String[][] watch_AlertType = emptyRows();

	private static String[][] emptyRows() {
		String[][] rows = new String[WATCH_CACHE_ROWS][2];
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = "";
			rows[i][1] = "";
		}
		return rows;
	}
}
