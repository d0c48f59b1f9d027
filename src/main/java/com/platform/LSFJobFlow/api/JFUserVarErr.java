package com.platform.LSFJobFlow.api;

/**
 * Why a user-variable file or string failed its check.
 */
public enum JFUserVarErr {
    FILE_NOTEXIST,
    NOT_FILE_ERR,
    NO_PERMISSION,
    FILE_EMPTY,
    LINE_FILE_ERR,
    NAME_VAR_ERR,
    OTHER_ERR
}
