/*
 * Part of the company server stand-in (see CompanyServer): complaints: lists, details, pictures, orders, products and saving (issue 6).
 */
package companyserver;

class ComplaintCalls {

    static void register(CompanyServer server) {
    }
}
