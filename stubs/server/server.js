// Stand-in for the servers the app calls (not available here): the directory service (DS), the
// identity DS, the app service and the event node, plus the CouchDB-compatible device store that the
// couchbase stand-in (stubs/java/com/couchbase/lite) hands its work to. One Express app on one port:
//   /api/v1/...         DS, app service and node calls, answered from the server's own data
//   /_replicate         replication run by the store (with filters, doc ids and remote headers)
//   everything else     CouchDB REST from express-pouchdb (node databases dbnode-*, device dbdev-*)
// Usage: node server.js [--port 5984] [--host 127.0.0.1] [--node-url URL] [--data-dir DIR]
// Without --data-dir everything is kept in memory and the seed data is loaded at each start.
'use strict';

const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');
const http = require('http');
const express = require('express');
const expressPouchDB = require('express-pouchdb');
const PouchDB = require('pouchdb').plugin(require('pouchdb-adapter-memory'));
const { WebSocketServer } = require('ws');

function arg(name, def) {
  const i = process.argv.indexOf('--' + name);
  return i >= 0 && i + 1 < process.argv.length ? process.argv[i + 1] : def;
}

const PORT = parseInt(arg('port', process.env.STANDIN_PORT || '5984'), 10);
const HOST = arg('host', process.env.STANDIN_HOST || '127.0.0.1');
const NODE_URL = arg('node-url', process.env.STANDIN_NODE_URL || '');
const DATA_DIR = arg('data-dir', process.env.STANDIN_DATA_DIR || '');
const SEED_DIR = path.join(__dirname, 'seed');
// The app's own texts, as the app bundles them; a node's i18n doc carries them beside the event's.
const APP_TEXTS = path.join(__dirname, '..', '..', 'src', 'main', 'assets', 'i18n.json');

const DB = DATA_DIR
  ? PouchDB.defaults({ prefix: path.resolve(DATA_DIR) + path.sep })
  : PouchDB.defaults({ adapter: 'memory' });
if (DATA_DIR) fs.mkdirSync(DATA_DIR, { recursive: true });

// The server's own data: events, codes, accounts, activations, invitations, pushes, entries.
const ds = new DB('standin-ds');

const app = express();
app.disable('x-powered-by');

// ---------------------------------------------------------------------------------------------
// helpers

function sendError(res, status, errorCode, text) {
  res.status(status).json({ error_code: errorCode, error: text });
}

function nodeUrlFor(req) {
  // The node is reached the way the caller reached the DS, unless --node-url says otherwise.
  return NODE_URL || (req.protocol + '://' + req.get('host'));
}

async function getOrNull(db, id) {
  try {
    return await db.get(id);
  } catch (e) {
    if (e.status === 404) return null;
    throw e;
  }
}

async function upsert(db, doc) {
  const old = await getOrNull(db, doc._id);
  if (old) doc._rev = old._rev;
  return db.put(doc);
}

async function eventById(eid) {
  return getOrNull(ds, 'event:' + eid);
}

async function eventByShortcode(shortcode) {
  const res = await ds.allDocs({ startkey: 'event:', endkey: 'event:\uffff', include_docs: true });
  const row = res.rows.find(r => String(r.doc.shortcode).toUpperCase() === String(shortcode).toUpperCase());
  return row ? row.doc : null;
}

function nodeInfo(req, event) {
  return {
    eid: event.eid,
    nodes: [{ instanceurl: nodeUrlFor(req) }],
    status: event.status || 'active',
    revoke_app_access: !!event.revoke_app_access
  };
}

const wrap = fn => (req, res, next) => Promise.resolve(fn(req, res, next)).catch(next);

// ---------------------------------------------------------------------------------------------
// directory service, identity DS and app service (base: <this server>/api/v1/)

const api = express.Router();
api.use(express.json({ limit: '10mb' }));
api.use(express.urlencoded({ extended: false }));

api.get('/eid/shortcode/:code', wrap(async (req, res) => {
  const event = await eventByShortcode(req.params.code);
  if (!event) return sendError(res, 404, 2001, 'No event for this code');
  if (event.status === 'closed') return sendError(res, 410, 2000, 'Event closed');
  res.json(nodeInfo(req, event));
}));

api.get('/eid/:eid', wrap(async (req, res) => {
  const event = await eventById(req.params.eid);
  if (!event) return sendError(res, 404, 2001, 'Unknown event');
  res.json(nodeInfo(req, event));
}));

async function accountByEmail(email) {
  return email ? getOrNull(ds, 'account:' + String(email).toLowerCase()) : null;
}

async function requestInvitations(req, res) {
  const email = req.body && req.body.email;
  if (!email || !/^[^@\s]+@[^@\s]+$/.test(email)) return sendError(res, 400, 1707, 'Invalid e-mail');
  const account = await accountByEmail(email);
  if (!account) return sendError(res, 404, 1702, 'No invitation for this e-mail');
  const token = crypto.randomBytes(12).toString('hex');
  await ds.put({ _id: 'token:' + token, email: account.email, created: new Date().toISOString() });
  res.status(200).json({ ok: true });
}

api.post('/request-invitations', wrap(requestInvitations));
api.post('/requestactivation', wrap(requestInvitations));

async function invitationsOf(req, account) {
  const out = [];
  for (const inv of account.invitations || []) {
    const event = await eventById(inv.eid);
    if (!event) continue;
    out.push(Object.assign({
      eid: event.eid, name: event.name, title: event.name, subtitle: event.subtitle || '',
      venue: event.venue || '', timezone: event.timezone || 'UTC',
      // The app reads the dates as epoch seconds.
      start_date: Math.floor(Date.parse(event.start_date) / 1000), end_date: Math.floor(Date.parse(event.end_date) / 1000),
      category_id: event.category_id || null,
      node_url: nodeUrlFor(req)
    }, inv));
  }
  return out;
}

api.get('/invitations', wrap(async (req, res) => {
  const token = await getOrNull(ds, 'token:' + req.query.invitationToken);
  if (!token) return sendError(res, 401, 1708, 'Invitation token expired');
  const account = await accountByEmail(token.email);
  if (!account) return sendError(res, 401, 1708, 'Invitation token expired');
  res.json({
    account: account.email,
    invitations: await invitationsOf(req, account),
    categories: [], landing_event: null, sso_token: token._id.substring(6)
  });
}));

api.get('/account/exists', wrap(async (req, res) => {
  res.json({ exists: !!(await accountByEmail(req.query.email)) });
}));

function hash(password) {
  return crypto.createHash('sha256').update(String(password)).digest('hex');
}

api.post('/account/signin', wrap(async (req, res) => {
  const account = await accountByEmail(req.body.email);
  if (!account || account.password_sha256 !== hash(req.body.password)) {
    return res.status(401).json({ error_code: 1703, error: 'Wrong e-mail or password' });
  }
  const token = crypto.randomBytes(12).toString('hex');
  await ds.put({ _id: 'token:' + token, email: account.email, created: new Date().toISOString() });
  res.json({ token });
}));

api.post('/account/signup', wrap(async (req, res) => {
  const email = String(req.body.email || '').toLowerCase();
  if (!email || !req.body.password) return sendError(res, 400, 1707, 'E-mail and password are needed');
  if (await accountByEmail(email)) return res.status(409).json({ ok: false, error_code: 1704, error: 'Account exists' });
  await ds.put({ _id: 'account:' + email, email, name: req.body.name || email,
    password_sha256: hash(req.body.password), invitations: [] });
  res.status(201).json({ ok: true });
}));

api.post('/account/password/reset', wrap(async (req, res) => {
  const account = await accountByEmail(req.body.email);
  if (!account) return res.status(404).json({ ok: false, error_code: 1702, error: 'Unknown account' });
  // Stands for the e-mail: its link (<scheme>://password-reset?resetPasswordToken=...) carries this token.
  await ds.put({ _id: 'password-reset:' + crypto.randomBytes(12).toString('hex'), email: account.email,
    scheme: req.body.scheme || null });
  res.json({ ok: true });
}));

api.post('/account/password/check', wrap(async (req, res) => {
  // A strength score from 0 to 4: one point each for length >= 8, >= 12, digits and other signs.
  const p = String(req.body.password || '');
  const score = (p.length >= 8) + (p.length >= 12) + /[0-9]/.test(p) + /[^A-Za-z0-9]/.test(p);
  res.json({ score });
}));

api.post('/account/password/change', wrap(async (req, res) => {
  // From the reset e-mail's link: the token stands for the e-mail and old password.
  const reset = req.body.token && await getOrNull(ds, 'password-reset:' + req.body.token);
  if (req.body.token) {
    const owner = reset && await accountByEmail(reset.email);
    if (!owner) return sendError(res, 401, 1708, 'Password reset token expired');
    owner.password_sha256 = hash(req.body.newPassword);
    await ds.put(owner);
    await ds.remove(reset);
    return res.json({ ok: true });
  }
  const account = await accountByEmail(req.body.email);
  if (!account || account.password_sha256 !== hash(req.body.old_password || req.body.password)) {
    return sendError(res, 401, 1703, 'Wrong e-mail or password');
  }
  account.password_sha256 = hash(req.body.new_password);
  await ds.put(account);
  res.json({ ok: true });
}));

api.get(['/legal/requirements/:brand', '/legal/requirements/:brand/:shortCode'], wrap(async (req, res) => {
  const sc = req.params.shortCode ? ':' + String(req.params.shortCode).toUpperCase() : '';
  const legal = (sc && (await getOrNull(ds, 'legal:' + req.params.brand + sc) || await getOrNull(ds, 'legal:default' + sc)))
    || await getOrNull(ds, 'legal:' + req.params.brand) || await getOrNull(ds, 'legal:default');
  if (!legal) return sendError(res, 404, 1900, 'No legal requirements');
  res.json(legal.requirements);
}));

api.post('/app-lock/:brand/reset', wrap(async (req, res) => {
  // Kept as it came (the token is encrypted for the real service): a test can see what was sent.
  await ds.put(Object.assign({}, req.body, { _id: 'app-lock-reset:' + Date.now() + ':' +
    crypto.randomBytes(4).toString('hex'), brand: req.params.brand }));
  res.json({ ok: true });
}));

api.get('/appservice/branding/:brand/activation-pages', wrap(async (req, res) => {
  const pages = await getOrNull(ds, 'activation-pages:' + req.params.brand)
    || await getOrNull(ds, 'activation-pages:default');
  if (!pages) return sendError(res, 404, 1800, 'No activation pages');
  // Form endpoints on this server are written "{{standin}}/..." in the seed.
  res.json(JSON.parse(JSON.stringify(pages.content).split('{{standin}}').join(nodeUrlFor(req))));
}));

// Branding service (the app's system property branding.service = <this server>/api/v1/appservice/branding/):
// a brand exists when this answers 200 (seed branding:<brand>); its splash images are seed files.
api.get('/appservice/branding/:brand', wrap(async (req, res) => {
  const brand = await getOrNull(ds, 'branding:' + req.params.brand);
  if (!brand) return sendError(res, 404, 1810, 'Unknown branding');
  res.json(brand.content);
}));

api.get('/appservice/branding/:brand/assets/branding/background_:kind.png', wrap(async (req, res) => {
  const brand = await getOrNull(ds, 'branding:' + req.params.brand);
  const file = brand && brand.splash && brand.splash[req.params.kind];
  if (!file) return sendError(res, 404, 1811, 'No splash image');
  res.type('image/png').send(fs.readFileSync(path.join(SEED_DIR, 'ds', path.basename(file))));
}));

// The single sign-on page's identity provider: signs in its configured user (seed sso:default)
// and sends the browser back to the app with that user's activation link.
api.get('/sso', wrap(async (req, res) => {
  const sso = await getOrNull(ds, 'sso:default');
  const account = sso && await accountByEmail(sso.user);
  const invitation = account && (account.invitations || [])[0];
  if (!invitation) return sendError(res, 403, 1610, 'No user for single sign-on');
  res.redirect(302, sso.scheme + '://act?' + invitation.actcode);
}));

// A public login form's post: the real service mails the person an activation link.
api.post('/public-login', wrap(async (req, res) => {
  if (!req.body || !req.body.email) return sendError(res, 400, 1600, 'E-mail is needed');
  await ds.put({ _id: 'public-login:' + Date.now() + ':' + crypto.randomBytes(4).toString('hex'),
    fields: req.body, brand: req.get('branding') || null });
  res.json({ ok: true });
}));

// ---------------------------------------------------------------------------------------------
// event node API (base: <node url>/api/v1/)

// The person's vault (the DS's vault:<eid>:<pid> values) goes into the node's person doc as
// fp_vault, sealed with the activation's private_key the way the app opens it: AES-128-CCM (8-byte
// tag, the app's fixed nonce) under PBKDF2-SHA256 (200 rounds, empty salt) of the key; base64, no '='.
async function storeVault(eid, pid, privateKey) {
  const vault = await getOrNull(ds, 'vault:' + eid + ':' + pid);
  const db = new DB('dbnode-ev-' + eid);
  const person = vault && await getOrNull(db, pid);
  if (!person) return;
  const key = crypto.pbkdf2Sync(privateKey, Buffer.alloc(0), 200, 16, 'sha256');
  const cipher = crypto.createCipheriv('aes-128-ccm', key, Buffer.from('aabbccddeeff1122', 'base64'), { authTagLength: 8 });
  const sealed = Buffer.concat([cipher.update(JSON.stringify(vault.values), 'utf8'), cipher.final(), cipher.getAuthTag()]);
  person.fp_vault = sealed.toString('base64').replace(/=+$/, '');
  await db.put(person);
}

api.post('/eid/:eid/activation', wrap(async (req, res) => {
  const event = await eventById(req.params.eid);
  if (!event) return sendError(res, 404, 2100, 'Unknown event');
  const code = String((req.body && req.body.code) || '').toUpperCase();
  const codeDoc = code ? await getOrNull(ds, 'code:' + code) : null;
  if (!codeDoc || codeDoc.eid !== event.eid) return sendError(res, 400, 2101, 'Invalid activation code');
  const activation = {
    _id: 'activation:' + crypto.randomBytes(8).toString('hex'),
    eid: event.eid, pid: codeDoc.pid, code,
    // A "standard plus" page sends a field of the person's record with the code.
    pax_field: req.body.pax_field || null, pax_value: req.body.pax_value || null,
    auth_key: crypto.randomBytes(16).toString('hex'),
    private_key: crypto.randomBytes(16).toString('hex'),
    created: new Date().toISOString()
  };
  activation.activation_uuid = activation._id.substring('activation:'.length);
  await ds.put(activation);
  await storeVault(event.eid, codeDoc.pid, activation.private_key);
  res.json({
    eid: event.eid, pid: codeDoc.pid,
    auth_key: activation.auth_key, private_key: activation.private_key,
    activation_uuid: activation.activation_uuid,
    manifest: event.manifest || {},
    kickbacks: event.kickbacks || [], before_starts: event.before_starts || [],
    replsettings: event.replsettings
  });
}));

api.post('/eid/:eid/manifest', wrap(async (req, res) => {
  const event = await eventById(req.params.eid);
  if (!event) return sendError(res, 404, 2100, 'Unknown event');
  res.json({ manifest: event.manifest || {} });
}));

api.post('/eid/:eid/activation-auth', wrap(async (req, res) => {
  const event = await eventById(req.params.eid);
  if (!event) return sendError(res, 404, 2100, 'Unknown event');
  res.json({ ok: true });
}));

api.all('/eid/:eid/appscripts/*', wrap(async (req, res) => {
  const script = await getOrNull(ds, 'appscript:' + req.params.eid + ':' + req.params[0]);
  if (!script) return sendError(res, 404, 2200, 'Unknown app script');
  res.json(script.result);
}));

api.get('/eid/:eid/push_notifications/:pnid', wrap(async (req, res) => {
  const push = await getOrNull(ds, 'push:' + req.params.eid + ':' + req.params.pnid);
  if (!push) return sendError(res, 404, 2300, 'Unknown notification');
  res.json(push.content);
}));

async function storeEntry(kind, req, res) {
  const doc = Object.assign({ _id: kind + ':' + req.params.eid + ':' + Date.now() + ':' +
    crypto.randomBytes(4).toString('hex'), eid: req.params.eid, received: new Date().toISOString() }, req.body);
  delete doc._rev;
  await ds.put(doc);
  res.status(201).json({ ok: true, id: doc._id });
}

api.post('/eid/:eid/tagcloud/cloudentry', wrap((req, res) => storeEntry('cloudentry', req, res)));
api.post('/eid/:eid/voting/votingballot', wrap(async (req, res) => {
  // A ballot counts only for a session whose voting is open and offers the cast value.
  const session = await getOrNull(new DB('dbnode-ev-' + req.params.eid), String((req.body || {}).interactivesessionid));
  const voting = (session && session.voting) || {};
  const values = (voting.values || []).map(v => v.value);
  if (!voting.enabled || voting.closed || !values.includes(req.body.castvalue)) {
    return sendError(res, 403, 2600, 'Voting is closed');
  }
  return storeEntry('votingballot', req, res);
}));

// what the node received, for checks: GET the same paths
api.get('/eid/:eid/tagcloud/cloudentry', wrap((req, res) => listArrivals('cloudentry:' + req.params.eid, res, true)));
api.get('/eid/:eid/voting/votingballot', wrap((req, res) => listArrivals('votingballot:' + req.params.eid, res, true)));

api.get('/nodeidentity', (req, res) => {
  res.json({ name: 'stand-in node', version: require('./package.json').version, node_url: nodeUrlFor(req) });
});

app.use('/api/v1', api);

// Crash reports (the reporters' DSN, e.g. http://key:secret@<host>:<port>/1?raven.async=false) and
// analytics (the mixpanel endpoints of the manifest): what arrives is stored as report:* and
// analytics:* docs of standin-ds; GET on the same paths lists them.
async function storeArrivals(prefix, items) {
  for (const item of items) {
    await ds.put({ _id: prefix + ':' + Date.now() + ':' + crypto.randomBytes(4).toString('hex'), body: item });
  }
}

async function listArrivals(prefix, res, whole) {
  const all = await ds.allDocs({ startkey: prefix + ':', endkey: prefix + ':\uffff', include_docs: true });
  res.json(all.rows.map(r => whole ? r.doc : r.doc.body));
}

function decodeBody(text) {
  // JSON as it is, or base64 (deflated or not) as senders compress it.
  try {
    return JSON.parse(text);
  } catch (e) {
    const raw = Buffer.from(text, 'base64');
    try {
      return JSON.parse(require('zlib').inflateSync(raw).toString('utf8'));
    } catch (e2) {
      return JSON.parse(raw.toString('utf8'));
    }
  }
}

app.post('/api/:project/store', express.text({ type: () => true, limit: '10mb' }), wrap(async (req, res) => {
  await storeArrivals('report', [decodeBody(req.body)]);
  res.json({ id: crypto.randomBytes(16).toString('hex') });
}));
app.get('/api/:project/store', wrap((req, res) => listArrivals('report', res)));

app.post('/mixpanel/:kind', express.urlencoded({ extended: false, limit: '10mb' }), wrap(async (req, res) => {
  if (req.params.kind !== 'decide') {
    const data = decodeBody(String((req.body && req.body.data) || '[]'));
    await storeArrivals('analytics', Array.isArray(data) ? data : [data]);
  }
  res.send(req.params.kind === 'decide' ? '{}' : '1');
}));
app.get('/mixpanel/decide', (req, res) => res.json({}));
app.get('/mixpanel/track', wrap((req, res) => listArrivals('analytics', res)));

// participant name and event icon (node paths without /api/v1)
app.get('/eid/:eid/pid/:pid/participant-name', wrap(async (req, res) => {
  const person = await getOrNull(new DB('dbnode-ev-' + req.params.eid), req.params.pid);
  if (!person) return sendError(res, 404, 2400, 'Unknown participant');
  res.json({ first_name: person.fname || person.first_name || '', last_name: person.lname || person.last_name || '' });
}));

app.get('/eid/:eid/event-icon', wrap(async (req, res) => {
  const db = new DB('dbnode-ev-' + req.params.eid);
  try {
    const blob = await db.getAttachment(req.params.eid, 'icon.png');
    res.type('image/png').send(blob);
  } catch (e) {
    sendError(res, 404, 2401, 'No icon');
  }
}));

// live slides: the presenter's state, read from the node's slide session doc (mode "slide" or
// "polling", slideindex from 1, question_id); the presenter moves on by updating that doc.
app.get('/_fphandler/api/v1/eid/:eid/slidesession/:sid/slide', wrap(async (req, res) => {
  const session = await getOrNull(new DB('dbnode-ev-' + req.params.eid), req.params.sid);
  if (!session) return sendError(res, 404, 2500, 'Unknown slide session');
  const answer = { mode: session.mode || 'slide', slideindex: session.slideindex || 1 };
  if (session.question_id) answer.polling = { question_id: session.question_id };
  res.json(answer);
}));

// ---------------------------------------------------------------------------------------------
// replication run by the store

function endpoint(spec) {
  if (spec && typeof spec === 'object' && spec.url) {
    const headers = spec.headers || {};
    return new PouchDB(spec.url, {
      skip_setup: true,
      fetch: (url, opts) => {
        for (const [k, v] of Object.entries(headers)) {
          if (v != null) opts.headers.set(k, String(v));
        }
        return PouchDB.fetch(url, opts);
      }
    });
  }
  if (typeof spec === 'string' && /^https?:\/\//.test(spec)) return new PouchDB(spec, { skip_setup: true });
  return new DB(String(spec));
}

app.post('/_replicate', express.json({ limit: '10mb' }), wrap(async (req, res) => {
  const b = req.body || {};
  const opts = {};
  if (b.filter) opts.filter = b.filter;
  if (b.query_params) opts.query_params = b.query_params;
  if (b.filter === '_view' && b.query_params && b.query_params.view) opts.view = b.query_params.view;
  if (Array.isArray(b.doc_ids)) opts.doc_ids = b.doc_ids;
  if (b.batch_size > 0) opts.batch_size = b.batch_size;
  try {
    const result = await PouchDB.replicate(endpoint(b.source), endpoint(b.target), opts);
    res.json(result);
  } catch (e) {
    res.status(e.status || 500).json({ error: e.name || 'replication_failed', reason: e.message || String(e) });
  }
}));

// ---------------------------------------------------------------------------------------------
// _changes with filter=_view and a key: like the event node, pass only the docs the view emits
// under that key (stock PouchDB passes every doc the view emits for). The matching ids are looked
// up and the request goes on as a _doc_ids filter.

app.all('/:db/_changes', async (req, res, next) => {
  const q = req.query;
  if (q.filter !== '_view' || q.key === undefined || !q.view || !req.params.db.startsWith('dbnode-')) return next();
  try {
    let key;
    try {
      key = JSON.parse(q.key);
    } catch (e) {
      key = q.key;
    }
    const result = await new DB(req.params.db).query(q.view, { key });
    q.filter = '_doc_ids';
    q.doc_ids = result.rows.map(r => r.id);
    // Views skip design docs; the node hands its design docs to every device with the global stream.
    if (key === 'global') {
      const ddocs = await new DB(req.params.db).allDocs({ startkey: '_design/', endkey: '_design0' });
      q.doc_ids = q.doc_ids.concat(ddocs.rows.map(r => r.id).filter(id => id !== '_design/repl'));
    }
    delete q.view;
    delete q.key;
  } catch (e) {
    // leave the request as it is
  }
  next();
});

// ---------------------------------------------------------------------------------------------
// CouchDB REST

const configDir = fs.mkdtempSync(path.join(os.tmpdir(), 'standin-'));
app.use(expressPouchDB(DB, {
  mode: 'fullCouchDB',
  inMemoryConfig: true,
  logPath: path.join(configDir, 'log.txt'),
  overrideMode: {
    // No compression: a node sends attachments as they are, with their Content-Length.
    exclude: ['compression', 'routes/fauxton', 'routes/authentication', 'routes/authorization', 'routes/session',
      'routes/replicate', 'replicator', 'routes/http-log']
  }
}));

// ---------------------------------------------------------------------------------------------
// seed data

function readJson(file) {
  return JSON.parse(fs.readFileSync(file, 'utf8'));
}

async function seed() {
  for (const file of fs.readdirSync(path.join(SEED_DIR, 'ds')).sort()) {
    if (!file.endsWith('.json')) continue;
    const doc = readJson(path.join(SEED_DIR, 'ds', file));
    if (doc.password && !doc.password_sha256) {
      doc.password_sha256 = hash(doc.password);
      delete doc.password;
    }
    if (!(await getOrNull(ds, doc._id))) await ds.put(doc);
  }
  for (const dir of fs.readdirSync(SEED_DIR)) {
    if (!dir.startsWith('dbnode-')) continue;
    const db = new DB(dir);
    for (const file of fs.readdirSync(path.join(SEED_DIR, dir)).sort()) {
      const full = path.join(SEED_DIR, dir, file);
      if (!file.endsWith('.json')) continue;
      let doc = readJson(full);
      // The node's i18n doc: the app's texts, with the event's own keys over them.
      if (doc._id === 'i18n') doc = Object.assign(readJson(APP_TEXTS), doc);
      // Attachments given as files beside the doc: "_attachments": {"name": {"file": "...", "content_type": "..."}}
      for (const att of Object.values(doc._attachments || {})) {
        if (att.file) {
          att.data = fs.readFileSync(path.join(SEED_DIR, dir, att.file)).toString('base64');
          delete att.file;
        }
      }
      if (!(await getOrNull(db, doc._id))) await db.put(doc);
    }
  }
  // Each node event has its incoming database.
  const events = await ds.allDocs({ startkey: 'event:', endkey: 'event:\uffff' });
  for (const row of events.rows) {
    await new DB('dbnode-evinq-' + row.id.substring('event:'.length)).info();
  }
}

// ---------------------------------------------------------------------------------------------
// websocket signals (primus-style), <node api>/websockets

function startWebSockets(server) {
  const wss = new WebSocketServer({ server, path: '/api/v1/websockets' });
  wss.on('connection', (socket, req) => {
    const params = new URL(req.url, 'http://x').searchParams;
    socket.eid = params.get('eid');
    socket.signals = new Set();
    socket.on('message', raw => {
      const text = raw.toString();
      if (text.startsWith('"primus::ping::') || text.startsWith('primus::ping::')) {
        socket.send(text.replace('ping', 'pong'));
        return;
      }
      let msg;
      try {
        msg = JSON.parse(text);
      } catch (e) {
        return;
      }
      if (msg.type === 'registerToSignal') socket.signals.add(msg.signalType);
      else if (msg.type === 'unregisterFromSignal') socket.signals.delete(msg.signalType);
      else if (msg.type === 'sendSignal' && msg.signal) {
        for (const other of wss.clients) {
          if (other.eid === socket.eid && other.signals.has(msg.signal.type)) {
            other.send(JSON.stringify({ signal: msg.signal }));
          }
        }
      }
      if (msg.replyId) socket.send(JSON.stringify({ replyId: msg.replyId, ok: true }));
    });
  });
}

seed().then(() => {
  const server = http.createServer(app);
  startWebSockets(server);
  server.listen(PORT, HOST, () => {
    console.log('stand-in server listening on http://' + HOST + ':' + PORT);
  });
}).catch(e => {
  console.error('seeding failed', e);
  process.exit(1);
});
