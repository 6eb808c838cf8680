-- Version 6: open payments and collected payments, vehicles, fuel cards, day log, note reasons, notes and privacy forms.

-- Open payments (scadenze): cash screen list (status 1 expired, 2 due, 3 not due, 4 priority, importo, docdata and datascad yyyyMMdd), cash totals (query 52: aperte, scaduto), pay all (query 53)
CREATE TABLE IF NOT EXISTS scadenza (partita TEXT, anno TEXT, datascad TEXT, doctipo TEXT, sezionale TEXT, numero TEXT, docdata TEXT, cliente_id TEXT, destinazione_id TEXT, importo NUMERIC, status INTEGER DEFAULT 3, rifpartitacont TEXT, annopartitacont TEXT, PRIMARY KEY (partita, anno, datascad));

-- Payments collected on open items, columns in the order of query 54's 15 values (infopagam no/C/A1/A2/A3, contabile = amount recorded): cash screen list and totals (query 52: contabile)
CREATE TABLE IF NOT EXISTS incasso (partita TEXT, datascad TEXT, doctipo TEXT, sezionale TEXT, agente_id TEXT, cliente_id TEXT, destinazione_id TEXT, numero TEXT, anno TEXT, docdata TEXT, infopagam TEXT, importo NUMERIC, contabile NUMERIC, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0, PRIMARY KEY (partita, anno, datascad));

-- Vehicles with their last km (id '000000', descr 'nd' = no vehicle): start of day (query 6: id, descr, distanza)
CREATE TABLE IF NOT EXISTS automezzo (id TEXT PRIMARY KEY, descr TEXT, targa TEXT, distanza INTEGER DEFAULT 0);

-- Fuel cards of the vehicles: fuel list (descr of the fuel rows)
CREATE TABLE IF NOT EXISTS cartacarburante (numero TEXT PRIMARY KEY, automezzo_id TEXT, descr TEXT, scadenza TEXT);

-- Day log: start, stop and fuel rows (tipo 'start', 'stop' or the fuel kind, data 'yyyy-MM-dd HH:mm:ss'): fuel list (FuelListActivity: data, tipo, descr, distanza, qntcarburante, importo), fuel add (query 7), start/stop scripts and their state check
CREATE TABLE IF NOT EXISTS schedacarburante (id INTEGER PRIMARY KEY AUTOINCREMENT, agente_id TEXT, automezzo_id TEXT, data TEXT, tipo TEXT, descr TEXT, distanza INTEGER, qntcarburante NUMERIC, importo NUMERIC, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0);

-- Note reasons: note list filter and new note (query 49: notecausale_value, notecausale_text)
CREATE TABLE IF NOT EXISTS notecausale (notecausale_value TEXT PRIMARY KEY, notecausale_text TEXT);

-- Notes of a destination, columns in the order of query 50's 10 values: note list (notedate, notecausale, note0 title, note1 text, img1 Base64 or ''), new note (query 50), delete (query 51)
CREATE TABLE IF NOT EXISTS nota (agente_id TEXT, notedate TEXT, cliente_id TEXT, destinazione_id TEXT, notecausale TEXT, note0 TEXT, note1 TEXT, lat TEXT, lon TEXT, img1 TEXT DEFAULT '', syncstate INTEGER DEFAULT 0, PRIMARY KEY (agente_id, notedate));

-- Signed privacy forms: privacy signature (save_privacy_doc, create_privacy_doc) and the privacy label of the customer form
CREATE TABLE IF NOT EXISTS moduloprivacy (cliente_id TEXT, destinazione_id TEXT, data TEXT, content TEXT, sign TEXT, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0, PRIMARY KEY (cliente_id, destinazione_id));
