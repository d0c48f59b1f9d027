package com.platform.LSFJobFlow.api;

import java.util.StringTokenizer;

/**
 * A job array: one job definition run once for each index of an index list such as "1-10"
 * or "1,3,5-20:5". The array has its own name, under which the job is written into a flow.
 */
public class JFJobArray implements Cloneable {

    /**
     * The job definition run for every index. The flow renames it to the array's name when it
     * writes the array.
     */
    JFJob m_job = null;

    private String m_name = null;

    private String m_arrayIndex = null;

    /**
     * @param name the name of the array.
     * @param job the job definition run for every index.
     * @param arrayIndex the index list: comma-separated items "N", "N-M" or "N-M:step", each
     *        number may be a variable reference "#{NAME}".
     * @throws NullPointerException if the name or the job is null.
     */
    public JFJobArray(String name, JFJob job, String arrayIndex) {
        if (name == null) {
            throw new NullPointerException(JFResource.getString("JOBNAME_NULL"));
        }
        if (job == null) {
            throw new NullPointerException(JFResource.getString("JOB_NULL"));
        }
        m_name = name;
        m_job = job;
        m_arrayIndex = arrayIndex;
    }

    public String getName() {
        return m_name;
    }

    /**
     * @param name the new name of the array.
     * @throws NullPointerException if the name is null.
     */
    public void setName(String name) {
        if (name == null) {
            throw new NullPointerException(JFResource.getString("JOBNAME_NULL"));
        }
        m_name = name;
    }

    /**
     * @return the job definition run for every index.
     */
    public JFJob getJobDefinition() {
        return m_job;
    }

    public String getArrayIndex() {
        return m_arrayIndex;
    }

    public void setArrayIndex(String arrayIndex) {
        m_arrayIndex = arrayIndex;
    }

    /**
     * Sets the user that the array's jobs run as.
     * @param userName the account name.
     * @return true if the user name was changed.
     */
    public boolean setUserName(String userName) {
        return m_job.setUserName(userName);
    }

    /**
     * Checks the job definition and the index list.
     * @throws JFException if the job is invalid or the index list is missing or malformed.
     */
    public void validate() throws JFException {
        m_job.validate();

        if (!isValidIndexList(m_arrayIndex)) {
            throw new JFException(JFResource.getString("JOBARRAY_INDEX_INVALID",
                                                       new Object[] { m_name, m_arrayIndex }));
        }
    }

    /**
     * A deep copy: the job definition is copied too.
     */
    public Object clone() {
        JFJobArray arr = null;
        try {
            arr = (JFJobArray) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        arr.m_job = (JFJob) m_job.clone();
        return arr;
    }

    /**
     * An index list is one or more comma-separated items "N", "N-M" or "N-M:step". Numbers are
     * positive, a range does not run backwards, and any number may be a variable reference,
     * which is checked when the flow runs.
     */
    private static boolean isValidIndexList(String indexList) {
        String list = (indexList == null) ? "" : indexList.trim();
        if (list.length() == 0 || list.startsWith(",") || list.endsWith(",")) {
            return false;
        }

        StringTokenizer items = new StringTokenizer(list, ",");
        while (items.hasMoreTokens()) {
            String item = items.nextToken().trim();
            String step = null;
            int colon = item.indexOf(':');
            if (colon >= 0) {
                step = item.substring(colon + 1).trim();
                item = item.substring(0, colon).trim();
            }
            String first = item;
            String last = null;
            int dash = item.indexOf('-');
            if (dash >= 0) {
                first = item.substring(0, dash).trim();
                last = item.substring(dash + 1).trim();
            } else if (step != null) {
                // a step needs a range
                return false;
            }

            long firstValue = indexValue(first);
            long lastValue = (last == null) ? firstValue : indexValue(last);
            long stepValue = (step == null) ? 1 : indexValue(step);
            if (firstValue == 0 || lastValue == 0 || stepValue == 0) {
                return false;
            }
            if (firstValue > 0 && lastValue > 0 && firstValue > lastValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the positive number that the text holds, -1 for a variable reference, or 0 if the
     *         text is neither.
     */
    static long indexValue(String text) {
        if (JFCommon.VAR_REF.matcher(text).matches()) {
            return -1;
        }
        if (!text.matches("[0-9]{1,18}")) {
            return 0;
        }
        return Long.parseLong(text);
    }
}
