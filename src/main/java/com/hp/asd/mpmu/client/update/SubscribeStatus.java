/*
 * Collects error messages into one string that stays null until the first error is appended.
 */
package com.hp.asd.mpmu.client.update;

class SubscribeStatus {

  private String m_errorMessage;

  public SubscribeStatus () {
    m_errorMessage = null;
  }

  public void appendError (String message) {
    // Later messages are joined with "; ", so appending "a" then "b" gives "a; b".
    if (m_errorMessage == null)
      m_errorMessage = message;
    else
      m_errorMessage = m_errorMessage + "; " + message;
  }

  public String getErrorMessage () {
            return m_errorMessage;
        }
}
