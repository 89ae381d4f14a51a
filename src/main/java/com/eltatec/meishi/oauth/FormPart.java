/*
 * Immutable name and value pair that is used both in the signature and in the form body.
 */
package com.eltatec.meishi.oauth;

/**
 * 表单参数: 名称和值, 参与OAuth签名并作为表单字段发送.
 */
public final class FormPart {
	public final String name;
	public final String value;

	public FormPart(final String name, final String value) {
		this.name = name;
		this.value = value;
	}
}
