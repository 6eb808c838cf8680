-- Version 5: document types and reasons, document lines and headers, VAT detail, saved transactions and the overstock log.

-- Document types (segno '-' sale, '+' return): item screen (query 15: doctipoout/in, sezionale, causale, gconsegna, glottoout/in, viewprezzi, captionin/out), summary (query 22: captionin, captionout), document summary (doctipodescr)
CREATE TABLE IF NOT EXISTS doctipo (doctipo TEXT PRIMARY KEY, descr TEXT, segno TEXT, sezionale TEXT, caption TEXT, causale TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, gconsegna TEXT DEFAULT '0', glotto TEXT DEFAULT 'D', viewprezzi INTEGER DEFAULT 1);

-- Reasons of a document type: return dialog (query 19: causale, causaledescr, movcassa, movmaga, tiporel) and document summary (causaledescr)
CREATE TABLE IF NOT EXISTS causale (doctipo TEXT, causale TEXT, causaledescr TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, tiporel TEXT, PRIMARY KEY (doctipo, causale));

-- Document lines, columns in the order of query 17's 57 values: item screen (queries 15, 17, 18, 20, 39, 40), summary lines (query 23: print_*), order totals (query 13). stato 'open' while in the cart, syncstate NULL until the document is saved (then 0).
CREATE TABLE IF NOT EXISTS docriga (id INTEGER PRIMARY KEY AUTOINCREMENT, articolo_id TEXT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, doctipo TEXT, sezionale TEXT, causale TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, cliente_id TEXT, destinazione_id TEXT, dataconsegna TEXT, qnt NUMERIC, prezzo NUMERIC, tot NUMERIC, totic NUMERIC, promo_id TEXT, sconto NUMERIC, sconto2 NUMERIC, sconto3 NUMERIC, sconto4 NUMERIC, oma1 NUMERIC, giac NUMERIC, umisu TEXT, iva INTEGER, agente_id TEXT, modpagam_id TEXT, infopagam TEXT, promocont_id TEXT, promocont_sconto NUMERIC, promocont_sconto2 NUMERIC, promocont_sconto3 NUMERIC, promocont_sconto4 NUMERIC, oma2 NUMERIC, oma3 NUMERIC, oma4 NUMERIC, oma1info TEXT, oma2info TEXT, oma3info TEXT, oma4info TEXT, rivalsa INTEGER, oma1rivalsa INTEGER, oma2rivalsa INTEGER, oma3rivalsa INTEGER, rivalsaimporto NUMERIC, lat TEXT, lon TEXT, intercode TEXT, fornitore_id TEXT, vincolo_id TEXT, vincolo_descr TEXT, articoloqnt NUMERIC, padre_id TEXT, padreqnt NUMERIC, note1 TEXT, note2 TEXT, stato TEXT DEFAULT 'open', transactionid TEXT, syncstate INTEGER);

-- Document headers, columns in the order of query 28's 22 values: summary (queries 27, 28), payment (query 32: infopagam, contabile, query 33: assnum, assbanca, assdata), linked documents of a movement (query 38)
CREATE TABLE IF NOT EXISTS documento (agente_id TEXT, id TEXT, progressivo TEXT, cliente_id TEXT, destinazione_id TEXT, doctipo TEXT, sezionale TEXT, causale TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, tot NUMERIC, totcassa NUMERIC, totcassapos NUMERIC, modpagam_id TEXT, intercode TEXT, infopagam TEXT, vincolo_id TEXT, vincolo_descr TEXT, colli NUMERIC, pezzi NUMERIC, stato TEXT DEFAULT 'open', assnum TEXT, assbanca TEXT, assdata TEXT, datadoc TEXT, transactionid TEXT, syncstate INTEGER);

-- VAT and surcharge detail of a document header, columns in the order of query 29's 12 values (tipo '0' VAT, '1' rivalsa): summary
CREATE TABLE IF NOT EXISTS documentoiva (agente_id TEXT, documento_id TEXT, progressivo TEXT, cliente_id TEXT, destinazione_id TEXT, imponibile NUMERIC, aliquota NUMERIC, imposta NUMERIC, stato TEXT, doctipo TEXT, sezionale TEXT, tipo TEXT, transactionid TEXT, syncstate INTEGER);

-- Saved transactions (one per document save): movements lists (mov_datetime, mov_line1, mov_line2 from these columns), document archive (query 35: content JSON, sign Base64 PNG, cliente_id, destinazione_id), query 36 (agent, content, sign, lat, lon)
CREATE TABLE IF NOT EXISTS movimento (transactionid TEXT PRIMARY KEY, agente_id TEXT, cliente_id TEXT, destinazione_id TEXT, datetime TEXT, descr TEXT, tot NUMERIC, content TEXT, sign TEXT, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0);

-- Sales beyond the stock, columns in the order of query 16's values: item screen overstock log
CREATE TABLE IF NOT EXISTS sovrascorta (id INTEGER PRIMARY KEY AUTOINCREMENT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, qnt NUMERIC, lat TEXT, lon TEXT, padre_id TEXT, padreqnt NUMERIC, cliente_id TEXT, destinazione_id TEXT, articolo_id TEXT, agente_id TEXT, data TEXT, syncstate INTEGER DEFAULT 0);
