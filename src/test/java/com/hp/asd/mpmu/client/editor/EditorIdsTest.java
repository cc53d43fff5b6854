/*
 * Runs the editor's id handling on the templates and configurations files directly, without a
 * client or server. The templates are renumbered first and attached under a Marvel root. The
 * configurations are then renumbered with that root passed in, and the test checks that
 * templateRef follows the template's new id. A unit with a fresh id is added, clones of both trees
 * have their ids removed, and each clone is compared as serialized text with the file it was
 * parsed from.
 */
package com.hp.asd.mpmu.client.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.hp.asd.mpmu.client.MainWindow;

/** The editor's id rules: on load every element gets a new id and keeps its own in idSaved, and a configuration's
 *  templateRef follows its template's new id; on save the ids and references come back, and an element made in
 *  the editor goes without id. */
public class EditorIdsTest {

	/**
	 * The namespace the files' elements are in. The namespace-aware lookups below match only this
	 * namespace.
	 */
	static final String NS = "http://schemas.amsd.com/mpmu/marvel/configuration";

	@Test
	public void idsRenumberedOnLoadAndRestoredOnSave() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS would find nothing.
		factory.setNamespaceAware(true);
		Element templatesFile = factory.newDocumentBuilder().parse(new File("target/server-data/templates.xml")).getDocumentElement();
		Element configurationsFile = factory.newDocumentBuilder().parse(new File("target/server-data/configurations.xml")).getDocumentElement();

		// loaded as the editor loads them
		Document document = factory.newDocumentBuilder().newDocument();
		Element marvel = document.createElementNS(NS, "Marvel");
		Element templates = (Element) marvel.appendChild(document.importNode(templatesFile, true));
		// The templates are renumbered and already hang under marvel when the configurations are
		// filled with marvel passed in. The test then expects templateRef to equal the template's
		// new id.
		MainWindow.FillElementIDs(templates);
		Element configurations = (Element) document.importNode(configurationsFile, true);
		MainWindow.FillElementIDs(configurations, marvel);
		marvel.appendChild(configurations);

		// The "*" wildcard covers every element in the namespace, including the roots.
		NodeList all = marvel.getElementsByTagNameNS(NS, "*");
		for (int i = 0; i < all.getLength(); i++)
			assertTrue(((Element) all.item(i)).getAttribute("id").startsWith("id-"));
		Element template = (Element) templates.getElementsByTagNameNS(NS, "MarvelTemplate").item(0);
		// Item 1 is the second configuration, the one built on template MVT-1.
		Element onTemplate = (Element) configurations.getElementsByTagNameNS(NS, "MarvelConfiguration").item(1);
		assertEquals("MVT-1", template.getAttribute("idSaved"));
		assertEquals(template.getAttribute("id"), onTemplate.getAttribute("templateRef"));
		assertEquals("MVT-1", onTemplate.getAttribute("templateRefSaved"));

		// a unit added in the editor, then saved as the editor saves
		Element unit = document.createElementNS(NS, "HubShelf");
		unit.setAttribute("id", MainWindow.getNewID());
		template.getElementsByTagNameNS(NS, "Rack").item(0).appendChild(unit);
		// The comparison runs on clones, so removing ids leaves the loaded trees unchanged.
		Element savedTemplates = (Element) templates.cloneNode(true);
		Element savedConfigurations = (Element) configurations.cloneNode(true);
		MainWindow.RemoveElementIDs(savedTemplates);
		MainWindow.RemoveElementIDs(savedConfigurations);

		// A configurations tree that round-trips must serialize exactly as the file did.
		assertEquals(xml(configurationsFile), xml(savedConfigurations));
		Element savedUnit = (Element) savedTemplates.getElementsByTagNameNS(NS, "HubShelf").item(0);
		// A unit made in the editor has no saved id, so removing ids leaves it with none. Once it
		// is detached, the templates tree must match the file.
		assertFalse(savedUnit.hasAttribute("id"));
		savedUnit.getParentNode().removeChild(savedUnit);
		assertEquals(xml(templatesFile), xml(savedTemplates));
	}

	/**
	 * Serializes with a default Transformer, so both sides of a comparison get the same serializer
	 * output.
	 */
	static String xml(Node node) throws Exception {
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(text));
		return text.toString();
	}
}
