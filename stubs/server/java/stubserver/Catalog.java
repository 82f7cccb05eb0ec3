/*
 * 应用后端替身（stand-in for the app's backend）的目录数据：读自类路径 server/（源在 stubs/server/data/），
 * 每行一条，字段以 | 分隔，# 开头为注释。
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Parses each catalog text file once, at construction, into lists of trimmed pipe-split rows and
 * loads version.properties. file() gives null for an absent resource, and gift() throws an
 * ApiError for an unknown id.
 */
class Catalog {
	/** id|parentId|name */
	final List<String[]> areas = rows("areas.txt");
	/** id|name|picUrl|cost */
	final List<String[]> gifts = rows("gifts.txt");
	/** id|name|picUrl */
	final List<String[]> musicClasses = rows("music_classify.txt"), jokeClasses = rows("joke_classify.txt");
	/** id|classifyId|name|singer|picUrl|musicUrl */
	final List<String[]> musics = rows("musics.txt");
	/** id|classifyId|subject|content */
	final List<String[]> jokes = rows("jokes.txt");
	final List<String[]> occupations = rows("occupations.txt"), wallpapers = rows("wallpapers.txt");
	final Properties version = new Properties();

	Catalog() {
		try {
			version.load(new InputStreamReader(new java.io.ByteArrayInputStream(file("version.properties")), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	String[] gift(String id) {
		for (String[] g : gifts)
			if (g[0].equals(id))
				return g;
		throw Backend.err("E0000", "礼物不存在");
	}

	/** 类路径 server/ 下的文件，没有则 null */
	byte[] file(String path) {
		try (InputStream in = Catalog.class.getClassLoader().getResourceAsStream("server/" + path)) {
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private List<String[]> rows(String name) {
		List<String[]> out = new ArrayList<>();
		for (String line : new String(file(name), StandardCharsets.UTF_8).split("\n"))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				out.add(line.trim().split("\\|"));
		return out;
	}
}
