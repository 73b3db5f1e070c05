/*
 * Checks three small public types by their results alone: SemanticVersion's ordering, equality and
 * text, ValueValidated's chained checks under the three constructor settings the test uses, and
 * WebViewExporter.throwIfIncomplete. Each test builds its own objects. Only the middle test reads
 * Robolectric's ShadowLog, and it clears the log before each logging check so that earlier entries
 * don't count.
 */
package app.version;

import app.export.WebViewExporter;
import app.validation.Validated;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicClassesTest {
    @Test
    public void semanticVersionOrdersByItsNumbersAndPrints() {
        // Parts compare as numbers, not text: 1.10.0 is above 1.9.9, and a higher major part wins
        // over any minor or patch part.
        assertTrue(new SemanticVersion(1, 10, 0, "").compareTo(new SemanticVersion(1, 9, 9, "")) > 0);
        assertTrue(new SemanticVersion(2, 0, 0, "").compareTo(new SemanticVersion(1, 999, 999, "")) > 0);
        assertTrue(new SemanticVersion(1, 2, 3, "").compareTo(new SemanticVersion(1, 2, 4, "")) < 0);
        // The suffix takes no part in compareTo, equals or hashCode, so 1.2.3-rc1 and 1.2.3-beta
        // are equal. It shows only in toString.
        assertEquals(0, new SemanticVersion(1, 2, 3, "rc1").compareTo(new SemanticVersion(1, 2, 3, "")));
        assertEquals(new SemanticVersion(1, 2, 3, "rc1"), new SemanticVersion(1, 2, 3, "beta"));
        assertEquals(new SemanticVersion(1, 2, 3, "rc1").hashCode(), new SemanticVersion(1, 2, 3, "").hashCode());
        assertNotEquals(new SemanticVersion(1, 2, 3, ""), new SemanticVersion(1, 3, 2, ""));
        assertEquals("1.2.3-rc1", new SemanticVersion(1, 2, 3, "rc1").toString());
        // A suffix of one space prints with no dash, the same as an empty one.
        assertEquals("1.2.3", new SemanticVersion(1, 2, 3, " ").toString());
    }

    @Test
    public void valueValidatedKeepsAPassingValueAndReportsAFailureByMode() {
        // A single logger is shared by all three ValueValidated instances below.
        ValidationLogger logger = new ValidationLogger();
        ValueValidated valid = new ValueValidated("abc", 0, logger);
        // The Function1 type is raw, so each lambda takes an Object and casts it itself.
        Function1 nonEmpty = value -> !((String) value).isEmpty();
        Function1 numeric = value -> ((String) value).matches("\\d+");
        // A passing check returns the very same instance, not a new one.
        assertSame(valid, valid.validate("empty", nonEmpty));
        assertEquals("abc", valid.getValue());

        Validated strict = valid.validate("not a number", numeric);
        assertTrue(strict instanceof ValidationError);
        // A failed value stays failed, with its first message.
        assertSame(strict, strict.validate("empty", nonEmpty));
        // With 0 as the second constructor argument, reading a failed value throws, and the
        // exception carries the failed check's message.
        assertEquals("not a number", assertThrows(IllegalStateException.class, strict::getValue).getMessage());

        ShadowLog.clear();
        // With 1, a failed value reads as null and its message is logged under the tag
        // ValueValidated.
        assertNull(new ValueValidated("abc", 1, logger).validate("not a number", numeric).getValue());
        assertEquals("not a number", ShadowLog.getLogsForTag("ValueValidated").get(0).msg);

        ShadowLog.clear();
        // With 2, a failed value also reads as null, but nothing is logged.
        assertNull(new ValueValidated("abc", 2, logger).validate("not a number", numeric).getValue());
        assertTrue(ShadowLog.getLogsForTag("ValueValidated").isEmpty());

        // A predicate that answers null instead of a Boolean makes validate throw.
        assertThrows(NullPointerException.class, () -> valid.validate("no answer", value -> null));
    }

    @Test
    public void taskStateThrowsOnlyOnceComplete() {
        WebViewExporter task = new WebViewExporter();
        // A fresh task has neither a result nor an error, so the call returns normally.
        task.throwIfIncomplete();

        task.keepScreenOn = true;
        // A Boolean result in handler counts as complete, and the message prints it.
        task.handler = Boolean.TRUE;
        app.export.TaskException success = assertThrows(app.export.TaskException.class, task::throwIfIncomplete);
        assertEquals("Complete with: result true", success.getMessage());

        IOException error = new IOException("disk full");
        // With an error set while handler still holds TRUE, the message reports failure and the
        // cause is that same exception, so the error takes precedence over the result.
        task.pendingError = error;
        app.export.TaskException failure = assertThrows(app.export.TaskException.class, task::throwIfIncomplete);
        assertEquals("Complete with: failure", failure.getMessage());
        assertSame(error, failure.getCause());
    }
}
