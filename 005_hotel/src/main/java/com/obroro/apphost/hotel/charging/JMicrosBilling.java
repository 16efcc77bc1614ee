/*
 * Prices a call record in place. The billing service classifies the destination into a call type,
 * and the property service supplies the matching rate, which getCallAmount combines with the
 * duration. International calls may use a country group's rate instead. Marked @Primary, so Spring
 * picks this bean when several IPMSBilling beans match.
 */
package com.obroro.apphost.hotel.charging;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.JCountryGroup;
import com.obroro.apphost.commons.entity.enums.ECallType;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.hotel.service.JBillingService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class JMicrosBilling implements IPMSBilling {

   private final Logger log = Logger.getLogger(JMicrosBilling.class);

   @Autowired
   private JPropertyService propertyService;

   @Autowired
   private JBillingService billingService;



   /**
    * @see com.obroro.apphost.hotel.charging.IPMSBilling#tarifa(com.obroro.apphost.commons.entity.JCDR)
    */
   @Override
   public void tarifa(JCDR cdr) {
      ECallType callType = billingService.getCallType(cdr.getDestination());

      // A destination the billing service cannot classify is billed as LOCAL at zero cost, not at
      // the local rate.
      if (callType == null) {
         cdr.setCallType(ECallType.LOCAL);
         cdr.setCost(0f);
         return;
      }

      cdr.setCallType(callType);


      // A call type with no case here keeps whatever cost the record already had.
      switch (callType) {
         case CELL_PHONE: // Celular
            cdr.setCost(billingService.getCallAmount(cdr.getDuration(), propertyService.getCellPhoneCallCost()));
            break;
         case INTERNATIONAL: // Internacional
            JCountryGroup group = null;

            Boolean billingByCountryGroupEnabled = billingService.billingByCountryGroupEnabled();
            if (billingByCountryGroupEnabled) {
               group = billingService.getGroupWithCountry(cdr.getDestination());
            }


            // The group rate is used only when group billing is enabled, a group matched the
            // destination and that group has a cost; otherwise the property's international rate
            // applies.
            Float cost = (group != null && group.getCost() != null ) ? group.getCost().floatValue() : propertyService.getInternationalCallCost();

            cdr.setCost(billingService.getCallAmount(cdr.getDuration(), cost));
            // Runs after setCost so the log line shows the final total.
            logInternationalBilling(cdr, cost, group, billingByCountryGroupEnabled);
            break;

         case INTER_URBAN: // DDD
            cdr.setCost(billingService.getCallAmount(cdr.getDuration(), propertyService.getDDDCallCost()));
            break;

         case LOCAL: // Local
            cdr.setCost(billingService.getCallAmount(cdr.getDuration(), propertyService.getLocalCallCost()));
            break;
      }


   }

   /**
    * Writes one debug line with destination, duration, rate, total and the group setting for an
    * international call.
    */
   private void logInternationalBilling(JCDR cdr, Float cost, JCountryGroup group, Boolean billingByCountryGroupEnabled) {
      log.debug("Internacional: " + cdr.getDestination() + " (" + cdr.getDuration() + "s)"
            + " | valor por min: "  + cost+""
            + " | valor total: " + cdr.getCost()
            + " | tarifação por grupo " + (billingByCountryGroupEnabled ? "ativada" : "desativada")
            + " | grupo: " + group
            );
   }

}
