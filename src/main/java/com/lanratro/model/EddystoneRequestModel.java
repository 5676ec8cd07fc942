/*
 * Plain holder for one request: a numeric operation id, command, sub-command and parameter id
 * strings, and an operation name. It is filled only through setters, and nothing is parsed or
 * checked.
 */
package com.lanratro.model;

public class EddystoneRequestModel {
    private int operationId;
    private String commandId;
    private String subCommandId;
    private String parameterId;
    private String operationName;

    /**
     * Leaves operationId at 0 and all four strings null until they are set.
     */
    public EddystoneRequestModel() {
    }

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getSubCommandId() {
        return subCommandId;
    }

    public void setSubCommandId(String subCommandId) {
        this.subCommandId = subCommandId;
    }

    public String getParameterId() {
        return parameterId;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    /**
     * A null string is concatenated as the text null inside the quotes. This means an unset
     * commandId prints the same as one holding the string "null".
     */
    @Override
    public String toString() {
        return "EddystoneRequestModel{" +
                "operationId=" + operationId +
                ", commandId='" + commandId + '\'' +
                ", subCommandId='" + subCommandId + '\'' +
                ", parameterId='" + parameterId + '\'' +
                ", operationName='" + operationName + '\'' +
                '}';
    }
}
