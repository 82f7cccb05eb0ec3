package com.fenvovan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvovan.utils.Constant;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.Backend;
import stubserver.Monitor;

/** 测试舞台：后端替身与授权检查替身（空闲端口），以及等待主线程消息的工具 */
public final class Stage {
	/** JVM 内当前替身的停止器；各 Robolectric 沙箱各有一份 Stage，靠它共用同样的端口 */
	private static final String OWNER = "stubserver.stop";
	private static Backend backend;
	private static Runnable owner;

	private Stage() {
	}

	/**
	 * 启动两个替身并设好 fenvovan.base_uri / fenvovan.monitor_uri，返回后端（可读其状态）。
	 * 须在任何应用类读 Constant 之前调用，例如在 @BeforeClass 里。
	 */
	public static synchronized Backend server() {
		Object current = System.getProperties().get(OWNER);
		if (backend == null || current != owner) {
			// 另一个沙箱起的替身：停掉它，在同样的端口上重起，已读过的 Constant 仍然有效
			boolean reuse = current instanceof Runnable;
			if (reuse)
				((Runnable) current).run();
			try {
				Monitor monitor = new Monitor(reuse ? port("fenvovan.monitor_uri") : 0);
				Backend started = new Backend(reuse ? port("fenvovan.base_uri") : 0);
				System.setProperty("fenvovan.base_uri", started.baseUri());
				System.setProperty("fenvovan.monitor_uri", monitor.uri());
				owner = () -> {
					started.stop();
					monitor.stop();
				};
				System.getProperties().put(OWNER, owner);
				backend = started;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		if (!Constant.BASE_URI.equals(backend.baseUri()))
			throw new IllegalStateException("Constant 在 Stage.server() 之前就读了设置，请在 @BeforeClass 里调用 Stage.server()");
		return backend;
	}

	private static int port(String key) {
		return URI.create(System.getProperty(key)).getPort();
	}

	/** 反复处理主线程消息（间隔短睡），直到 cond 成立；20 秒不成立则失败 */
	public static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("等待超时: " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
