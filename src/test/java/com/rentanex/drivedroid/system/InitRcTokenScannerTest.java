/*
 * Checks that InitRcTokenScanner returns a quoted first word as one unquoted token, each line end
 * as "\n" and leading indentation as a single "\t".
 */
package com.rentanex.drivedroid.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InitRcTokenScannerTest {
    @Test
    public void aQuotedFirstWordIsAWordAndIndentationATab() {
        InitRcTokenScanner scanner = new InitRcTokenScanner("\"on boot\" x\n  setprop a b\n");
        List<String> tokens = new ArrayList<>();
        for (String token; (token = scanner.nextToken()) != null; scanner.skipToken()) {
            tokens.add(token);
        }
        assertEquals(List.of("on boot", "x", "\n", "\t", "setprop", "a", "b", "\n"), tokens);
    }
}
