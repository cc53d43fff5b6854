package com.hp.asd.mpmu.update.processor;

/**
 * UpdateProcessor
 *
 */
public interface UpdateProcessor {

    /**
     * Performs update specified by envelope
     */
    public void process();

}
