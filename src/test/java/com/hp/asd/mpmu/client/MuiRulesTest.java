/*
 * Checks the UI description's rules without a running client. Template placeholders in a field's
 * attributes are evaluated as XPath against a data element; a script fails when it throws a
 * string; and 32 partition colours are read from the built UI description file. parse and element
 * are shared helpers, and ContextMenuTest builds its table data with element.
 */
package com.hp.asd.mpmu.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;

import com.hp.asd.mpmu.client.scripting.TemplateProcessor;
import com.hp.asd.mpmu.client.scripting.XPathSupport;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jaxen.JaxenException;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The rules of the UI description that every view rests on: template variables, scripts and the partition colours. */
public class MuiRulesTest {

	static Document parse(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the mv: prefixed steps in the test XPath match the CPU
		// children, which sit in the default namespace of the box element.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(source);
	}

	static Element element(String xml) throws Exception {
		return parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	public void templateVariables() throws Exception {
		Element box = element("<SystemBox xmlns='http://schemas.amsd.com/mpmu/marvel/general' id='B1' number='1' poweredOn='p_1'>"
				+ "<CPU box='B1'/><CPU box='B2'/></SystemBox>");
		// Each attribute starting with an underscore defines a placeholder of that name, holding
		// an XPath evaluated against the box. b is a plain attribute that $b refers to.
		Element field = element("<Field _n='@number' _p='@poweredOn' _c='count(mv:CPU)' _s='string(@poweredOn)' _m='mv:AttentionIndicators/@green'"
				+ " _o='count(mv:CPU[@box=$b])' b='@id'/>");
		MarvelDefines defines = new MarvelDefines(new ClientApplet(new String[0]));
		TemplateProcessor templates = new TemplateProcessor();

		// Worked through: _n gives 1 from number, _p maps poweredOn's value p_1 through the
		// defines to "Powered on", and _c counts the two CPU children.
		assertEquals("an attribute's define id gives its text, a number its whole part", "Box 1: Powered on, 2 CPUs",
				templates.processTemplate(field, box, "Box _n: _p, _c CPUs", defines));
		assertEquals("a string is not translated", "p_1", templates.processTemplate(field, box, "_s", defines));
		// The box has no AttentionIndicators child, so _m selects nothing and becomes empty text.
		assertEquals("no node gives no text", "", templates.processTemplate(field, box, "_m", defines));
		// $b evaluates @id to B1, so only the CPU whose box is B1 is counted, giving 1.
		assertEquals("$b is the XPath of the attribute b, on the same element", "1 own CPU",
				templates.processTemplate(field, box, "_o own CPU", defines));
		try {
			// Constructed with null, XPathSupport has no UI element to read b from, so evaluating
			// $b throws.
			new XPathSupport(null).evaluate("count(mv:CPU[@box=$b])", box);
			fail("without the UI element $b has no value");
		} catch (JaxenException expected) {
		}
	}

	@Test
	public void aScriptThatThrowsAValueFails() {
		ScriptingTask task = new ScriptingTask(new ScriptingContext(), "throw 'no platform'");
		new TaskExecutor().execute(task);
		assertFalse(task.isCompletedSuccessfully());
		assertTrue(task.getErrorMessage(), task.getErrorMessage().contains("no platform"));
	}

	@Test
	public void thirtyTwoPartitionColours() throws Exception {
		MarvelUI mui = new MarvelUI(null, null);
		// Reads target/m-ui.xml, so the build must have produced that file before this test runs.
		mui.setDocument(parse(new InputSource(new File("target/m-ui.xml").toURI().toString())));
		Set<Color> colours = new HashSet<Color>();
		// Numbers 0 to 31 are each looked up; the set must end up with 32 distinct colours.
		for (int number = 0; number < 32; number++)
			colours.add(mui.getColor(number));
		assertEquals("32 colours of their own", 32, colours.size());
		assertFalse(colours.contains(null) || colours.contains(MPMU_Client.ColorWhite));
		// Number 32 gives the same colour as 0, and -1, a CPU in no partition, gives white.
		assertEquals("partition 32 takes partition 0's colour", mui.getColor(0), mui.getColor(32));
		assertEquals("a free CPU is white", MPMU_Client.ColorWhite, mui.getColor(-1));
	}
}
