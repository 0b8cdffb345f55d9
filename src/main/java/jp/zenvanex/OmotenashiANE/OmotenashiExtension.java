/*
 * AIR entry point that creates the tracking context and forwards disposal to it.
 */
package jp.zenvanex.OmotenashiANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class OmotenashiExtension implements FREExtension {
    private FREContext freContext;

    @Override
    public FREContext createContext(String contextType) {
        // printf adds no newline, so this text runs into whatever is printed next on standard
        // output.
        System.out.printf("*********** FREExtension createContext");
        freContext = new OmotenashiContext();
        return freContext;
    }

    @Override
    public void dispose() {
        freContext.dispose();
    }

    @Override
    public void initialize() { 
    	System.out.printf("*********** FREExtension initialize");
    }
}
