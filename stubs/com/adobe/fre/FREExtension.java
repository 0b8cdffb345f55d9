// Stand-in for the AIR runtime's Java API (not the runtime itself): the interface the runtime
// loads from the ANE's extension.xml.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
