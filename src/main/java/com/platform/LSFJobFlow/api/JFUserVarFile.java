/*
 * Validates a user-variables file and turns its lines into a name-to-value map. checkUserVarFile
 * runs the file-status probes in order (exists, regular file, readable, non-empty), each building
 * a File from the stored path. It then reads the file line by line through getVarListFromLine,
 * which skips comments and blank lines and passes the rest to getCheckedVarList. The path must be
 * set with setUserVarFileName before any check; with a null path isFileEmpty reports empty and the
 * other probes report false. getCheckedVarList is static and parses a single semicolon-separated
 * string without a file.
 */
package com.platform.LSFJobFlow.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>JFUserVarFile</code> has two major functions.
 * <ul>
 * <li>one is to check the format of the module user variables file.
 * <li>another is to format a user variables string to a map.
 * </ul>
 */
public class JFUserVarFile {
	private String userVarFileName = null;

	public String getUserVarFileName() {
		return userVarFileName;
	}

	public void setUserVarFileName(String userVarFileName) {
		this.userVarFileName = userVarFileName;
	}

	public boolean isFile() {
		boolean flag = false;
		if (null != userVarFileName) {
			if ("" != userVarFileName) {
				File ftemp = new File(userVarFileName);
				if (ftemp.exists() && ftemp.isFile()) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public boolean isFileEmpty() {
		// Starts as true, so a missing or unreadable file, or a read that throws, is reported as
		// empty; only a first read that returns a character makes it false.
		boolean flag = true;
		if (null != userVarFileName) {
			if ("" != userVarFileName) {
				File ftemp = new File(userVarFileName);
				if (ftemp.exists()) {
					if (ftemp.canRead()) {
						FileReader fr = null;
						try {
							fr = new FileReader(userVarFileName);
							// One character is enough: -1 here means end of stream at once, that
							// is, a zero-length file.
							int c = fr.read();
							if (-1 == c) {
								flag = true;
							} else {
								flag = false;
							}
						} catch (FileNotFoundException fnotfoundE) {
							fnotfoundE.printStackTrace();
						} catch (IOException ioE) {
							ioE.printStackTrace();
						} finally {
							if (null != fr) {
								try {
									fr.close();
									fr = null;
								} catch (IOException ioE) {
									ioE.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return flag;
	}

	public boolean isFileExist() {
		boolean flag = false;
		if (null != userVarFileName) {
			if ("" != userVarFileName) {
				File ftemp = new File(userVarFileName);
				if (ftemp.exists()) {
					flag = true;
				}
			}
		}
		return flag;
	}
	
	public boolean canRead() {
		boolean flag = false;
		if (null != userVarFileName) {
			if ("" != userVarFileName) {
				File ftemp = new File(userVarFileName);
				if (ftemp.exists() && ftemp.canRead()) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public JFUserVarCheckReslt checkUserVarFile() {
		JFUserVarCheckReslt reslt = new JFUserVarCheckReslt();
		// The probes run in a fixed order, so the first failing condition decides the error type;
		// only a file that passes all four is parsed.
		if (!isFileExist()) {
			reslt.setErrType(JFUserVarErr.FILE_NOTEXIST);
		} else if (!isFile()) {
			reslt.setErrType(JFUserVarErr.NOT_FILE_ERR);
		} else if (!canRead()) {
			reslt.setErrType(JFUserVarErr.NO_PERMISSION);
		} else {
			if (isFileEmpty()) {
				reslt.setErrType(JFUserVarErr.FILE_EMPTY);
			} else {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(userVarFileName));
					String line = br.readLine();
					String errVarList = "";
					int i = 1;
					Map<String, String> varMap = new HashMap<String, String>();
					while (line != null) {
						if (JFDebug.debugMode) {
							JFDebug.println("input user variables data is "
									+ line);
						}
						// reslt is replaced for every line, so the accumulated map is set back
						// onto it after each good line; on a bad line the loop stops with the
						// 1-based line number i and that line's failing text.
						reslt = getVarListFromLine(line);
						if (!reslt.isFmtOK()) {
							errVarList = reslt.getErrVarList();
							reslt.setErrType(JFUserVarErr.LINE_FILE_ERR);
							reslt.setErrLine(i);
							reslt.setErrVarList(errVarList);
							break;
						}
						varMap.putAll(reslt.getVarMap());
						reslt.setVarMap(varMap);
						line = br.readLine();
						i++;
					}
				} catch (FileNotFoundException fnotfoundE) {
					// Can still occur if the file disappears between the probes and this open.
					reslt.setErrType(JFUserVarErr.FILE_NOTEXIST);
				} catch (IOException ioE) {
					reslt.setErrType(JFUserVarErr.OTHER_ERR);
					System.out
							.println("The IO exception occured. Exception: "
									+ ioE.getMessage());
				} finally {
					if (null != br) {
						try {
							br.close();
						} catch (IOException ioE) {
							ioE.printStackTrace();
						}
					}
				}
			}
		}
		if (JFDebug.debugMode) {
			if (!reslt.isFmtOK()) {
				JFDebug.println("Err line in file is "
						+ String.valueOf((reslt.getErrLine())));
				JFDebug.println("Err user variable in file is "
						+ reslt.getErrVarList());
			} else {
				JFDebug.println("Analysed successfully data in file is "
						+ reslt.getVarStrList());
			}
		}
		return reslt;
	}

	private JFUserVarCheckReslt getVarListFromLine(String str) {
		JFUserVarCheckReslt reslt = new JFUserVarCheckReslt();
		boolean flag = false;
		// Lines starting with # and empty lines are accepted with no variables; the # test comes
		// before any trimming, so an indented # is parsed as a variable line.
		if (str.startsWith("#")) {
			flag = true;
		} else if (0 == str.length()) {
			flag = true;
		} else {
			// A trailing newline is removed before parsing so it does not end up in the last
			// value.
			if (str.endsWith("\n")) {
				str = str.substring(0, str.length() - 1);
			}
			reslt = getCheckedVarList(str);
			if (!reslt.isFmtOK()) {
				flag = false;
			} else {
				flag = true;
			}
		}
		reslt.setFmtOK(flag);
		return reslt;
	}
	
	/**
	 * Parses name=value pairs separated by semicolons; any failure sets NAME_VAR_ERR with the
	 * failing text. Example: "a=1; b = 2" gets a closing ; added, splits into "a=1" and " b = 2",
	 * and maps a to "1" and b to " 2", since names are trimmed but values are not.
	 */
	public static JFUserVarCheckReslt getCheckedVarList(String str) {
		JFUserVarCheckReslt reslt = new JFUserVarCheckReslt();
		String errVals = "";
		String rightVals = "";
		Map<String, String> varMap = new HashMap<String, String>();
		boolean flag = false;
		if (str.isEmpty()) {
			flag = false;
		} else {
			if (JFDebug.debugMode) {
				JFDebug.println("To be analysed data is " + String.valueOf(str));
			}
			if (!str.contains("=")) {
				flag = false;
				errVals = str;
			} else {
				// Two or more semicolons in a row after an = reject the whole string, e.g.
				// "a=1;;b=2".
				if (str.matches("(.*)[=](.*)[;]{2,}(.*)")) {
					flag = false;
					errVals = str;
				} else {
					// A closing ; is added unless the string already ends with ; or with ;
					// followed by whitespace, so the last pair is terminated before splitting;
					// split drops the trailing empty piece.
					if (!str.endsWith(";") && !str.matches("(.*)[;]{1}[\\s]+")) {
						str = str + ";";
					}
					String[] varArray = str.trim().split(";");
					for (int p = 0; p < varArray.length; p++) {
						String temp = varArray[p];
						int loc = temp.indexOf('=');
						// loc 0 means an empty name such as "=5", and -1 means this piece has no
						// =, as with "b" in "a=1;b".
						if (0 >= loc) {
							flag = false;
							errVals = temp;
							break;
						}
						String varName = temp.substring(0, loc).trim();
						// Catches names made only of spaces, e.g. " =5" gives loc 1 and an empty
						// trimmed name.
						if (0 == varName.length()) {
							flag = false;
							errVals = temp;
							break;
						}
						// Names must start with a letter or underscore and continue with letters,
						// digits or underscores, so "1a=2" is rejected.
						if (!varName.matches("^[a-zA-Z_][a-zA-Z_0-9]*")) {
							flag = false;
							errVals = temp;
							break;
						}
						String varValue = temp.substring(loc + 1, temp.length());
						varMap.put(varName, varValue);
						flag = true;
						if (JFDebug.debugMode) {
							rightVals = rightVals + varName;
							rightVals = rightVals
									+ temp.substring(loc, temp.length());
							if (rightVals.length() > 0) {
								rightVals = rightVals + ";";
							}
							JFDebug.println("Successfully analysed data is "
									+ rightVals);
						}
					}
				}
			}
		}
		// The map is attached only on success; on failure the caller gets the error type and the
		// offending piece instead.
		reslt.setFmtOK(flag);
		if (false == flag) {
			reslt.setErrType(JFUserVarErr.NAME_VAR_ERR);
			reslt.setErrVarList(errVals);
		} else {
			reslt.setVarMap(varMap);
		}
		if (JFDebug.debugMode) {
			if (!flag) {
				JFDebug.println("Err analysed data is " + errVals);
			} else {
				JFDebug.println("Successfully analysed data is " + rightVals);
			}
		}
		return reslt;
	}
}
