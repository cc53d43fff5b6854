/*
 * Stand-in for James Clark's XT, which no registry serves: the handler of
 * extension functions. The JDK's XSLT engine that stands in for XT's calls
 * Xalan's Java extension functions itself, so nothing more is asked of it.
 */
package com.jclark.xsl.sax;

public interface ExtensionHandler {
}
