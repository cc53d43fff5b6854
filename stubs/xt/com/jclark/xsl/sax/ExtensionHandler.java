package com.jclark.xsl.sax;

/**
 * Stand-in for James Clark's XT, which no registry serves: the handler of
 * extension functions.
 */
public interface ExtensionHandler {
}
