package sygr.pots.app.service.catcher.engine;

import java.util.Set;
import java.util.TreeSet;

import sygr.pots.app.model.trans.ExternalPot;
import sygr.pots.app.service.common.engine.ProcessorTemplate;

/**
 * CEXTPOTROUTER: takes an external pot from ident.memqextpot, saves it in the databases of this
 * catcher and announces it with TRANSFERPOT (param POTID) to the stores of each store type its pot
 * type is linked to (pot-type/store-type links), with the retries of CBallRouter; what fails is
 * reported to the REGIO as TRANSFERPOTERROR. A pot whose type is linked to no store type is logged
 * and dropped.
 */
public class CExtPotRouter extends ProcessorTemplate {

	@Override
	protected boolean process() throws Exception {
		if (ident.memqextpot == null) return false;
		ExternalPot pot = ident.memqextpot.pop();
		if (pot == null) return false;
		TreeSet<String> sts = CBallRouter.storeTypesOfPotTypes(ident, Set.of(pot.getPottype()));
		if (sts.isEmpty()) {
			logg.min("CExtPotRouter: pot " + pot.getId() + " of type " + pot.getPottype() + " is linked to no store type, dropped");
			return true;
		}
		CBallRouter.route(ident, pot, "POT", pot.getId(), pot.getMessageid(), sts);
		return true;
	}
}
