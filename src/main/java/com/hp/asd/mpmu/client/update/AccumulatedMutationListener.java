/*
 * Receives one notification per update packet that changed watched subtrees.
 */
package com.hp.asd.mpmu.client.update;

public interface AccumulatedMutationListener
{
    void onSubtreeUpdated();
}
