/*
 * Event listener that is handed a DataEvent through receiveData.
 */
package com.velverel.pomelo;

import java.util.EventListener;

public interface DataListener extends EventListener {

    public void receiveData(DataEvent ev);
}
