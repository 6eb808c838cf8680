-- Version 3: customers, their destinations, zones, companies and payment methods (filled by the sync).

-- Zones: zone list (GeographicActivity, zonageo, stato, zonageoid and the count of destinations) and the zone of the customer list
CREATE TABLE IF NOT EXISTS zonageo (zonageoid TEXT PRIMARY KEY, zonageo TEXT, stato TEXT DEFAULT '00');

-- Customers: customer list (CustomersListActivity: credito, stato, prioritario), cash totals (CashActivity, query 52: fido), price list and payment method of the orders
CREATE TABLE IF NOT EXISTS cliente (cliente_id TEXT PRIMARY KEY, ragso TEXT, listino_id TEXT, modpagam_id TEXT, fido NUMERIC, credito NUMERIC, stato TEXT DEFAULT '00', prioritario INTEGER DEFAULT 0);

-- Destinations: customer list (grouped by groupflag), customer home tabs (CustomerMainActivity, query 10: descr, subdescr), customer form (CustomerModifyFragment, queries 75/76: the form edits one destination, so billing and referent data are here), order tabs (DocumentActivity, query 78: deftab e/t/g), document creation and printing (query 67: printlayout JSON, canprint). The agent's edits set syncstate 0.
CREATE TABLE IF NOT EXISTS destinazione (cliente_id TEXT, destinazione_id TEXT, descr TEXT, subdescr TEXT, groupflag TEXT, zonageoid TEXT, zonageo TEXT, ragso TEXT, piva TEXT, cf TEXT, indirizzofat TEXT, cittafat TEXT, capfat TEXT, provinciafat TEXT, banca TEXT, iban TEXT, indirizzo TEXT, citta TEXT, provincia TEXT, cap TEXT, tel TEXT, mail TEXT, web TEXT, tel2 TEXT, fax1 TEXT, fax2 TEXT, cell1 TEXT, cell2 TEXT, mail2 TEXT, nomecognomerefer TEXT, datanascitarefer TEXT, luogonascitarefer TEXT, indirizzoresidenzarefer TEXT, cittarefer TEXT, provinciarefer TEXT, caprefer TEXT, telrefer TEXT, emailrefer TEXT, faxrefer TEXT, cellrefer TEXT, note TEXT, privacy TEXT DEFAULT 'nd', deftab TEXT DEFAULT 'e', printlayout TEXT, canprint INTEGER DEFAULT 1, doctipoout TEXT, doctipoin TEXT, vincolo_id TEXT, vincolo_descr TEXT, stato TEXT DEFAULT '00', prioritario INTEGER DEFAULT 0, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 1, PRIMARY KEY (cliente_id, destinazione_id));

-- Companies whose goods the agent sells: document summary (DocumentSummaryAdapter: azienda) and the intercode of items and documents
CREATE TABLE IF NOT EXISTS azienda (intercode TEXT PRIMARY KEY, azienda TEXT, indirizzo TEXT, piva TEXT);

-- Payment methods: document summary (modpagam, infopagam) and the item screen (query 15: modpagam_id, infopagam)
CREATE TABLE IF NOT EXISTS modpagam (modpagam_id TEXT PRIMARY KEY, modpagam TEXT, infopagam TEXT);
