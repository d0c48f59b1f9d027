package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An e-mail destination as the server gives it, for example the notification address of a manual
 * job: one address or several, separated by commas, semicolons or blanks. An empty text means no
 * address.
 */
public class JFEmailAddress {

    private String m_address;

    JFEmailAddress(String address) {
        m_address = (address == null) ? "" : address.trim();
    }

    /**
     * @return the text of the destination as the server gave it, "" when there is none.
     */
    public String getAddress() {
        return m_address;
    }

    /**
     * @return each address of the destination, in the order given; empty when there is none.
     */
    public String[] getAddresses() {
        List<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(m_address, ",; \t");
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list.toArray(new String[0]);
    }

    public boolean isEmpty() {
        return m_address.length() == 0;
    }
}
