package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/**
 * One task of the task center. status is 100 (not done yet), 200 (award can be claimed) or 400
 * (claimed).
 */
public class TaskBean {
    public String type;
    public String title;
    public String addOn;
    public String statusDesc;
    public int status;
}
