/*
 * Checks that HiddenMacro, handed the body "secret" through a radeox macro parameter, writes
 * nothing to its writer, so no part of the body reaches the page.
 */
package com.talrimex.confluence.macros;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;
import org.radeox.macro.parameter.BaseMacroParameter;

public class HiddenMacroTest {

    @Test
    public void writesNothingOfItsBody() throws Exception {
        BaseMacroParameter parameter = new BaseMacroParameter();
        parameter.setContent("secret");
        StringWriter out = new StringWriter();

        new HiddenMacro().execute(out, parameter);

        assertEquals("", out.toString());
    }
}
