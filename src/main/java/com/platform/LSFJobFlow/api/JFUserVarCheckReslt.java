package com.platform.LSFJobFlow.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of checking a user-variable file or string: whether its format
 * is right, the variables read, or the error, its line and the text at fault.
 */
public class JFUserVarCheckReslt {

    private boolean m_fmtOK = false;
    private JFUserVarErr m_errType = null;
    private int m_errLine = 0;
    private String m_errVarList = "";
    private Map<String, String> m_varMap = new HashMap<String, String>();

    public boolean isFmtOK() {
        return m_fmtOK;
    }

    public void setFmtOK(boolean fmtOK) {
        m_fmtOK = fmtOK;
    }

    public JFUserVarErr getErrType() {
        return m_errType;
    }

    public void setErrType(JFUserVarErr errType) {
        m_errType = errType;
    }

    public int getErrLine() {
        return m_errLine;
    }

    public void setErrLine(int errLine) {
        m_errLine = errLine;
    }

    public String getErrVarList() {
        return m_errVarList;
    }

    public void setErrVarList(String errVarList) {
        m_errVarList = errVarList;
    }

    public Map<String, String> getVarMap() {
        return m_varMap;
    }

    public void setVarMap(Map<String, String> varMap) {
        m_varMap = varMap;
    }

    /**
     * @return the variables read, as "NAME=value;NAME=value;".
     */
    public String getVarStrList() {
        StringBuffer list = new StringBuffer();
        for (Map.Entry<String, String> entry : m_varMap.entrySet()) {
            list.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
        return list.toString();
    }
}
