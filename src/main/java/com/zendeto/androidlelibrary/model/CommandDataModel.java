package com.zendeto.androidlelibrary.model;

import com.zendeto.configuration.Commands;

/**
 * One entry of a decoded command reply (see CommandResponds). The public field names are the JSON
 * names of the command result that is uploaded.
 */
public class CommandDataModel {
    public Commands Command;
    /**
     * 1 when the device reported success.
     */
    public int StatusId;
    public String Title;
    public String Data;
}
