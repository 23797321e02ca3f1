/*
 * Turns zero to three string values into one path part of a server address; each implementation
 * chooses the encoding.
 */
package net.pelnonor.indotv.util;

/**
 * Builds the context part of a server URL from zero to three values.
 */
public interface ParamBuilder {

	String build();

	String build(String param1);

	String build(String param1, String param2);

	String build(String param1, String param2, String param3);
}
