/*
 * 从命令行启动应用后端的替身与授权检查的替身（stand-ins, not the real services）。
 * 参数：[后端端口 [授权检查端口]]，缺省或 0 为空闲端口；打印应传给应用的两个系统属性。
 */
package stubserver;

public class Main {
	public static void main(String[] args) throws Exception {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		Monitor monitor = new Monitor(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("-Dfenvovan.base_uri=" + backend.baseUri());
		System.out.println("-Dfenvovan.monitor_uri=" + monitor.uri());
		System.out.flush();
	}
}
