package com.hp.asd.mpmu.xml.trax4clark.helpers;

import com.jclark.xsl.sax.ExtensionHandler;

/**
 * Extension function handler of the stylesheets: Xalan's Java extension functions
 * (e.g. xmlns:math="xalan://java.lang.Math"), which the JDK's XSLT engine behind the
 * XT stand-in calls itself.
 */
public class ExtensionHandlerImplWrapper4Xalan implements ExtensionHandler {
}
