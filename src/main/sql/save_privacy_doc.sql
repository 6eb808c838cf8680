-- Saves the signed privacy form of a destination (setPrivacyHtml2), one transaction; the statements are split on ';' before the values go in.
-- {content} is the form's document JSON, {sign} the signature as Base64 PNG, {lat}/{lon} the last GPS fix; all come with their quotes doubled.
-- The signed form goes to the server with the next sync (syncstate 0).
INSERT OR REPLACE INTO moduloprivacy (cliente_id, destinazione_id, data, content, sign, lat, lon, syncstate) VALUES ('{cliente_id}', '{destinazione_id}', strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'), '{content}', '{sign}', '{lat}', '{lon}', 0);
-- The customer form shows the privacy as signed from here on.
UPDATE destinazione SET privacy = strftime('%Y-%m-%d', 'now', 'localtime') WHERE cliente_id = '{cliente_id}' AND destinazione_id = '{destinazione_id}'
