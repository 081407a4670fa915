/*
 * Gson-mapped package name, receipt and signature, with the same keys as AccountValidationKey plus
 * "SDKVersion".
 */
package com.eh.shared.appmanager.registration;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RegistrationProviderData {
	@SerializedName("PackageName")
	public String packageName;

	@SerializedName("Receipt")
	public String receipt;

	@SerializedName("SDKVersion")
	public String sdkVersion;

	@SerializedName("Signature")
	public String signature;
}
