// Stand-in for the flow server: the code that answers one server method.
package com.platform.LSFJobFlow.standin;

public interface JFStandInMethod {

    void call(JFStandInCall call) throws Exception;
}
