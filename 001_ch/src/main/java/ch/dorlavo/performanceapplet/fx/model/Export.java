/*
 * Root "export" document holding three wrapped lists, written in the order preferences, servers,
 * results, with each entry named by its own tag, such as preference inside preference-list.
 */
package ch.dorlavo.performanceapplet.fx.model;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "export")
@Order(elements = { "preference-list", "server-list", "result-list" })
public class Export {

    @ElementList(name = "preference-list", entry = "preference")
    private ArrayList<BasePreference> preferenceList;

    @ElementList(name = "server-list", entry = "server")
    private ArrayList<Server> serverList;

    @ElementList(name = "result-list", entry = "result")
    private ArrayList<Result> resultList;

    /**
     * @return the preferenceList
     */
    public ArrayList<BasePreference> getPreferenceList() {
	// Created lazily so callers can add entries to a new Export; the same live list is returned
	// and serialized, and there is no setter.
	if (preferenceList == null) {
	    preferenceList = new ArrayList<>();
	}
	return preferenceList;
    }

    /**
     * @return the serverList
     */
    public ArrayList<Server> getServerList() {
	if (serverList == null) {
	    serverList = new ArrayList<>();
	}
	return serverList;
    }

    /**
     * @return the resultList
     */
    public ArrayList<Result> getResultList() {
	if (resultList == null) {
	    resultList = new ArrayList<>();
	}
	return resultList;
    }

}
