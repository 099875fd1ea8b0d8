/*
 * Part of the company server stand-in (see CompanyServer): customisation pictures of an order line and the payment declaration (issue 5).
 */
package companyserver;

class ImagesPayCalls {

    static void register(CompanyServer server) {
    }
}
