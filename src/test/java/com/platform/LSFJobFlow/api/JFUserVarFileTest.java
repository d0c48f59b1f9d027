/*
 * Writes a variable file into a temporary folder, points JFUserVarFile at it, and checks what
 * checkUserVarFile reports: the variables of a good file, or the kind, line and text of the first
 * error.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFUserVarFileTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites the same vars.txt in the test's own temporary folder.
     */
    private JFUserVarCheckReslt check(String text) throws Exception {
        Path file = dir.resolve("vars.txt");
        Files.writeString(file, text);
        JFUserVarFile varFile = new JFUserVarFile();
        varFile.setUserVarFileName(file.toString());
        return varFile.checkUserVarFile();
    }

    @Test
    void readsEveryVariableOfAGoodFile() throws Exception {
        // The '#' line and the blank line are skipped, ';' separates two assignments on one line,
        // and only the first '=' splits name from value, so B is "x=y".
        JFUserVarCheckReslt r = check("# inputs\nA=1; B=x=y\n\nC_2=three\n");
        assertTrue(r.isFmtOK());
        assertEquals("1", r.getVarMap().get("A"));
        assertEquals("x=y", r.getVarMap().get("B"));
        assertEquals("three", r.getVarMap().get("C_2"));
    }

    @Test
    void reportsTheLineAndTextOfABadName() throws Exception {
        JFUserVarCheckReslt r = check("A=1\n2B=3\n");
        assertFalse(r.isFmtOK());
        assertEquals(JFUserVarErr.LINE_FILE_ERR, r.getErrType());
        assertEquals(2, r.getErrLine());
        assertEquals("2B=3", r.getErrVarList());
    }

    @Test
    void refusesDoubledSeparatorsAndAMissingFile() throws Exception {
        // An empty entry between ";;" is a naming error even without a file.
        assertEquals(JFUserVarErr.NAME_VAR_ERR, JFUserVarFile.getCheckedVarList("A=1;;B=2").getErrType());
        JFUserVarFile varFile = new JFUserVarFile();
        varFile.setUserVarFileName(dir.resolve("none").toString());
        assertEquals(JFUserVarErr.FILE_NOTEXIST, varFile.checkUserVarFile().getErrType());
    }
}
