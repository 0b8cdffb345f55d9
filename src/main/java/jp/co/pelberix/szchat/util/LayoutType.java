/*
 * Maps an integer message layout type to the names of the layouts used for it; DEFAULT has both an
 * author and an outer layout name, while GREETING has only an outer one and a null author name.
 */
package jp.co.pelberix.szchat.util;

public enum LayoutType {
	DEFAULT(0, "author_message_view", "outer_message_view"),
	GREETING(-1, null, "greeting_message_view");

    private final int type;
    private final String authorLayoutName;
    private final String outerLayoutName;

    private LayoutType(int type, String authorLayoutName, String outerLayoutName) {
        this.type = type;
        this.authorLayoutName = authorLayoutName;
        this.outerLayoutName = outerLayoutName;
    }

    public int getType() {
        return type;
    }
    
    public String getAuthorLayoutName() {
        return authorLayoutName;
    }
    
    public String getOuterLayoutName() {
    	return outerLayoutName;
    }

    /**
     * Linear scan of values(): 0 gives DEFAULT, -1 gives GREETING, and any other number gives
     * null.
     */
    public static LayoutType getValue(int type){
        LayoutType output = null;
        for(LayoutType layoutType : LayoutType.values()){
            if(layoutType.getType() == type){
                output = layoutType;
                break;
            }
        }
        return output;
    }
}
