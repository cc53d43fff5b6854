/*
 * Loads ImageIcons by name and caches them in a static map shared by all instances. Construct an
 * ImageManager first, because the constructor sets the class and base URL that lookups depend on.
 */
package com.hp.asd.mpmu.client;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class ImageManager {
  private final static HashMap PreloadedImages =new HashMap(50);
  private static Class myClass;
  private static URL baseURL;

  /**
   *  Constructor for the ImageManager object
   *
   * @param  URL
   */
  public ImageManager(URL URL) {
    myClass = this.getClass();
    baseURL = URL;
  }

  /**
   *  Gets the icon attribute of the ImageManager object
   *
   * @param  name
   * @return      The icon value
   */
  public static ImageIcon GetIcon(String name) {
    ImageIcon ico = null;
    if (PreloadedImages.containsKey(name)) {
      ico = (ImageIcon) PreloadedImages.get(name);
    }
    else {
      try {
        // Looks for IMAGES/name on the classpath first, resolved against this class's package, and
        // falls back to the base URL.
        URL url=myClass.getResource("IMAGES/" + name);
        if (url == null)
            url=new URL(baseURL, "IMAGES/" + name);
        ico = new ImageIcon(url);
      }
      catch (Exception ex) {
        com.hp.asd.mpmu.client.MPMU_Client.Exception(ex);
      }
      // A failed lookup is cached as null, so later calls for that name skip loading and report
      // the error again.
      PreloadedImages.put(name, ico);
    }
    if (null==ico) com.hp.asd.mpmu.client.MPMU_Client.Error("ImageManager.GetIcon: Image not found: " + name);
    return (ico);
  }
}
