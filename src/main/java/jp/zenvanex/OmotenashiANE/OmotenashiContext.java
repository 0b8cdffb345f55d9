/*
 * Maps six AIR function names to a controller that sends tracking and ad requests. initialize
 * creates the controller. Each function reads its arguments from prm, logs the call and forwards
 * to the matching controller method. Any exception while reading arguments or forwarding is logged
 * and swallowed, and every function returns null.
 */
package jp.zenvanex.OmotenashiANE;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.OmotenashiANE.fre.AbstractContext;
import jp.zenvanex.OmotenashiANE.fre.AbstractController;
import jp.zenvanex.OmotenashiANE.fre.AbstractFunction;

public class OmotenashiContext extends AbstractContext {
	
	private OmotenashiController controller;
	
	@Override
	protected AbstractController initialize() {
		// Stored in the field so the functions built in getFunc and getController reach the same
		// instance.
		this.controller = new OmotenashiController(this);
		return this.controller;
	}
	
	@Override
	protected Map<String, FREFunction> getFunc(){
		Map<String, FREFunction> result = new HashMap<String, FREFunction>();
		
		// The number after each name equals how many entries of prm that function reads. sendLtv
		// gives -1 because it reads a varying count.
		result.put("sendConversion", new AbstractFunction("sendConversion", 1) {
			
			@Override
			protected FREObject call(FREObject[] prm) {
				controller.log("call sendConversion");
				try {
					controller.sendConversion(prm[0].getAsString());
				} catch (Exception e) {
					controller.log(e.toString());
				}
				return null;
			}
		});
		
		result.put("sendSession", new AbstractFunction("sendSession", 0) {
			
			@Override
			protected FREObject call(FREObject[] prm) {
				controller.log("call sendSession");
				controller.sendSession();
				return null;
			}
		});

		result.put("sendLtv", new AbstractFunction("sendLtv", -1) {
			
			@Override
			protected FREObject call(FREObject[] prm) {
				controller.log("call sendEvent");
				try {
					Map<String,String> param = new HashMap<String, String>();
					// prm[0] is the cv point and the rest are key/value pairs. With five
					// arguments, i takes 1 and 3, giving pairs (1,2) and (3,4). With four, prm[3]
					// has no partner and is dropped.
					for(int i=1; i<prm.length-1; i+=2){
						param.put(prm[i].getAsString(),prm[i+1].getAsString());
					}
					controller.sendLtv(prm[0].getAsInt(), param);
				} catch (Exception e) {
					controller.log(e.toString());
				}
				return null;
			}
		});

		result.put("sendEvent", new AbstractFunction("sendEvent", 9) {
			
			@Override
			protected FREObject call(FREObject[] prm) {
				controller.log("call sendEvent");
				try {
					// Argument order is event id, action, label, order id, sku, item name, price
					// as a double, quantity, currency.
					controller.sendEvent(
							prm[0].getAsInt(), 
							prm[1].getAsString(), 
							prm[2].getAsString(), 
							prm[3].getAsString(), 
							prm[4].getAsString(), 
							prm[5].getAsString(), 
							prm[6].getAsDouble(), 
							prm[7].getAsInt(), 
							prm[8].getAsString());
				} catch (Exception e) {
					controller.log(e.toString());
				}
				return null;
			}
		});
		
		result.put("showAd", new AbstractFunction("showAd", 2) {
			
			@Override
			protected FREObject call(FREObject[] prm) {
				controller.log("call showAd");
				try {
					controller.showAd(
							prm[0].getAsString(), 
							prm[1].getAsInt());
				} catch (Exception e) {
					controller.log(e.toString());
				}
				return null;
			}
		});
		
		result.put("sendMeasurementAd", new AbstractFunction("sendMeasurementAd", 1) {
			
			@Override
			protected FREObject call(FREObject[] prm) {
				controller.log("call sendMeasurementAd");
				try {
					controller.sendMeasurementAd(
							prm[0].getAsInt());
				} catch (Exception e) {
					controller.log(e.toString());
				}
				return null;
			}
		});
		
		return result;
	}

	/**
	 * Returns the controller that initialize created, or null before that.
	 */
	protected OmotenashiController getController() {
		return this.controller;
	}
}
