package com.hp.asd.mpmu.xml.trax4clark.helpers;

import com.jclark.xsl.sax.ExtensionHandler;

/**
 * Extension function handler of the stylesheets. Not working yet.
 */
public class ExtensionHandlerImplWrapper4Xalan implements ExtensionHandler {
}
