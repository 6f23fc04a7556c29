// Stand-in for the host platform: a print job of one or more tasks.
package kd.bos.print.api;

import java.util.List;

public class PrintWork {

    private String printLang;
    private String expType;
    private List<PrintTask> taskList;

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }
}
