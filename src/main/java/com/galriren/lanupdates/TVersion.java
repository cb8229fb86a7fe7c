package com.galriren.lanupdates;

import com.lanronia.javaandroid.TJSONObject;

/**
 * A version major.minor.release.build and the URL of its installer. TVersion() is 0.0.0.0 with
 * no URL: no update.
 */
public class TVersion {
	private int major, minor, release, build;
	private String urlInstalacion = "";

	public TVersion() {
	}

	/**
	 * From a "VERSION" object: major, minor, release and build, and url when there is an installer.
	 */
	public TVersion(TJSONObject version) {
		major = version.getInt("major");
		minor = version.getInt("minor");
		release = version.getInt("release");
		build = version.getInt("build");
		if (version.has("url")) urlInstalacion = version.getString("url");
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + release;
	}

	public String toLongString() {
		return toString() + "." + build;
	}

	public String getUrlInstalacion() {
		return urlInstalacion;
	}
}
