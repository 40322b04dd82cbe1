// A small in-memory stand-in for the app's backend, for local runs and tests.
//
// It serves every REST endpoint of the app's ApiService at the root of http://127.0.0.1:<PORT>/
// (JSON bodies use the app's snake_case keys; errors are HTTP 4xx with {"error": "<中文>"}) and
// relays the socket.io events of calls and meetings. Nothing is persisted: all data lives in the
// maps below and is gone when the process stops. Matching of seekers and jobs is computed for real
// (city, education level, skills, expected position).
//
// Start: PORT=8787 node server.js   (prints "stub server listening on 127.0.0.1:<port>")

'use strict';

const crypto = require('crypto');
const http = require('http');
const path = require('path');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');

// ─── Data ───────────────────────────────────────────────────────────────────────────────────────

const users = new Map();          // user id -> {id, phone, role, created_at, salt, hash}
const usersByPhone = new Map();   // phone -> user id
const codes = new Map();          // phone -> 6-digit code sent last
const tokens = new Map();         // token -> user id
const seekers = new Map();        // user id -> seeker profile (SeekerProfile keys)
const employers = new Map();      // user id -> employer profile (EmployerProfile keys)
const jobs = new Map();           // job id -> job
const matches = new Map();        // `${jobId}:${seekerUserId}` -> {id, matched_at}
const messages = [];              // in sending order
const posts = new Map();          // post id -> post
const comments = [];              // {id, post_id, author_id, content, created_at}
const likes = new Set();          // `${postId}:${userId}`
const reposts = new Set();        // `${postId}:${userId}`
const follows = new Set();        // `${followerId}>${followeeId}`
const notifications = [];         // {id, user_id, type, content, is_read, created_at, post_id, actor_id}
const uploads = new Map();        // file name -> {buffer, mimetype}
const rooms = new Map();          // meeting room id -> Map(socket id -> {uid, role})

const counters = {};
const nextId = (prefix) => prefix + (counters[prefix] = (counters[prefix] || 0) + 1);
const now = () => new Date().toISOString();

const EDUCATION = ['初中及以下', '高中', '中专', '大专', '本科', '硕士', '博士'];
const MATCH_MIN = 50; // a seeker whose score against a job reaches this is a match

// ─── Helpers ────────────────────────────────────────────────────────────────────────────────────

class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };

const str = (v) => (typeof v === 'string' ? v.trim() : v == null ? '' : String(v).trim());
const int = (v, dflt = 0) => (Number.isFinite(Number(v)) && v !== null && v !== '' ? Math.trunc(Number(v)) : dflt);
const strList = (v) => (Array.isArray(v) ? v.map(str).filter(Boolean) : []);

const hashPassword = (password, salt) => crypto.scryptSync(password, salt, 32).toString('hex');

function publicUser(u) {
  return { id: u.id, phone: u.phone, role: u.role, created_at: u.created_at };
}

function isComplete(p) {
  return Boolean(p && p.name && p.city && p.education && p.expected_position);
}

function seekerProfileJson(p) {
  return { ...p, complete: isComplete(p) };
}

function companyName(userId) {
  const e = employers.get(userId);
  return e ? e.company_name : '';
}

function jobJson(job) {
  const employerUser = job.employer_user_id;
  return { ...job, company_name: companyName(employerUser) || null };
}

// ─── Matching ───────────────────────────────────────────────────────────────────────────────────

const sameish = (a, b) => a.toLowerCase().includes(b.toLowerCase()) || b.toLowerCase().includes(a.toLowerCase());

function bigrams(s) {
  const t = s.toLowerCase().replace(/\s+/g, '');
  const out = new Set();
  for (let i = 0; i + 1 < t.length; i++) out.add(t.slice(i, i + 2));
  return out;
}

/** Score 0..100 of a seeker profile against a job; a criterion only scores on what the seeker filled in. */
function score(profile, job) {
  if (!profile) return 0;
  let total = 0;
  // City (30): the job's city, or any city when the job names none.
  if (profile.city && (!job.city || sameish(profile.city, job.city))) total += 30;
  // Education (20): the seeker's level is at least the required one.
  const need = EDUCATION.indexOf(job.education_required);
  const have = EDUCATION.indexOf(profile.education);
  if (have >= 0 && have >= need) total += 20;
  // Skills (25): share of the required skills the seeker has; half marks when none are required.
  const required = job.skills_required || [];
  if (required.length === 0) {
    total += 12;
  } else {
    const own = profile.skills || [];
    const hit = required.filter((r) => own.some((s) => sameish(s, r))).length;
    total += Math.round((25 * hit) / required.length);
  }
  // Expected position vs title (25): contained either way, else partial on shared character pairs.
  const pos = profile.expected_position || '';
  if (pos && job.title) {
    if (sameish(pos, job.title)) total += 25;
    else {
      const a = bigrams(pos);
      const b = bigrams(job.title);
      const shared = [...a].filter((x) => b.has(x)).length;
      if (shared > 0) total += Math.round((25 * shared) / Math.max(a.size, 1) / 2);
    }
  }
  return Math.min(100, total);
}

/** Seekers matching a job, best first: [{profile, user, score}]. */
function matchedSeekers(job) {
  const out = [];
  for (const [uid, profile] of seekers) {
    const s = score(profile, job);
    if (s >= MATCH_MIN) out.push({ profile, user: users.get(uid), score: s });
  }
  return out.sort((a, b) => b.score - a.score);
}

function matchRecord(jobId, seekerUid) {
  const key = `${jobId}:${seekerUid}`;
  if (!matches.has(key)) matches.set(key, { id: nextId('mt'), matched_at: now() });
  return matches.get(key);
}

/** Whether the employer and the seeker exchanged a chat message about this job. */
function contacted(job, seekerUid) {
  return messages.some((m) => m.type === 'chat' && m.job_id === job.id &&
    ((m.sender_id === job.employer_user_id && m.receiver_id === seekerUid) ||
     (m.sender_id === seekerUid && m.receiver_id === job.employer_user_id)));
}

// ─── Messages ───────────────────────────────────────────────────────────────────────────────────

let io = null;

/** A message as one participant sees it: company_name is the peer's company, if the peer is an employer. */
function messageJson(m, viewerId) {
  const peer = m.sender_id === viewerId ? m.receiver_id : m.sender_id;
  const job = m.job_id ? jobs.get(m.job_id) : null;
  const peerCompany = peer && users.get(peer)?.role === 'employer' ? companyName(peer) : '';
  const sender = m.sender_id ? users.get(m.sender_id) : null;
  return {
    ...m,
    sender_phone: sender ? sender.phone : null,
    sender_role: sender ? sender.role : null,
    company_name: m.type === 'system' ? (job ? companyName(job.employer_user_id) || null : null) : peerCompany || null,
    job_title: job ? job.title : null,
  };
}

function pushMessage(userId, m) {
  if (io) io.to(`user:${userId}`).emit('chat:new', messageJson(m, userId));
}

function addMessage({ sender_id, receiver_id, content, job_id, type }) {
  const m = {
    id: nextId('m'), sender_id, receiver_id, job_id: job_id || null, content, type,
    is_read: false, created_at: now(),
  };
  messages.push(m);
  pushMessage(receiver_id, m);
  if (sender_id && sender_id !== receiver_id) pushMessage(sender_id, m);
  return m;
}

// ─── Jobs ───────────────────────────────────────────────────────────────────────────────────────

function createJob(user, body) {
  const title = str(body.title);
  if (!title) fail(400, '请填写岗位名称');
  const min = int(body.min_salary);
  const max = int(body.max_salary);
  if (min < 0 || max < 0 || (max > 0 && min > max)) fail(400, '薪资范围不正确');
  const education = str(body.education_required);
  if (education && education !== '不限' && !EDUCATION.includes(education)) fail(400, '学历要求不正确');
  const job = {
    id: nextId('j'),
    employer_id: employers.get(user.id).id,
    title,
    city: str(body.city),
    min_salary: min,
    max_salary: max,
    education_required: education,
    skills_required: strList(body.skills_required),
    description: str(body.description),
    headcount: Math.max(1, int(body.headcount, 1)),
    status: 'open',
    created_at: now(),
    employer_user_id: user.id,
  };
  jobs.set(job.id, job);
  const matched = matchedSeekers(job);
  const company = companyName(user.id) || '企业';
  for (const m of matched) {
    matchRecord(job.id, m.user.id);
    addMessage({
      sender_id: null, receiver_id: m.user.id, job_id: job.id, type: 'system',
      content: `【岗位推荐】${company}发布了「${job.title}」，与您的档案匹配度 ${m.score}%`,
    });
  }
  return { job: jobJson(job), matchedCount: matched.length };
}

// ─── Social ─────────────────────────────────────────────────────────────────────────────────────

function authorJson(uid) {
  const u = users.get(uid);
  if (!u) return { id: uid };
  const s = seekers.get(uid);
  const company = companyName(uid);
  return {
    id: u.id,
    role: u.role,
    name: u.role === 'seeker' ? (s?.name || '') : company,
    city: s?.city || '',
    education: s?.education || '',
    company_name: company,
  };
}

function postJson(p, viewerId) {
  let job = null;
  let matchScore = null;
  if (p.job_id && jobs.has(p.job_id)) {
    const j = jobs.get(p.job_id);
    job = {
      id: j.id, title: j.title, min_salary: j.min_salary, max_salary: j.max_salary,
      education_required: j.education_required, headcount: j.headcount, status: j.status,
      company_name: companyName(j.employer_user_id),
    };
    if (seekers.has(viewerId)) matchScore = score(seekers.get(viewerId), j);
  }
  const { author_id, ...fields } = p;
  return {
    ...fields,
    author: authorJson(author_id),
    like_count: [...likes].filter((k) => k.startsWith(`${p.id}:`)).length,
    comment_count: comments.filter((c) => c.post_id === p.id).length,
    repost_count: [...reposts].filter((k) => k.startsWith(`${p.id}:`)).length,
    liked: likes.has(`${p.id}:${viewerId}`),
    reposted: reposts.has(`${p.id}:${viewerId}`),
    followed: follows.has(`${viewerId}>${author_id}`),
    match_score: matchScore,
    job,
  };
}

function notify(userId, actorId, type, content, postId) {
  if (userId === actorId) return;
  notifications.push({
    id: nextId('n'), user_id: userId, type, content, is_read: false, created_at: now(),
    post_id: postId || null, actor_id: actorId,
  });
}

const countFollowers = (uid) => [...follows].filter((k) => k.endsWith(`>${uid}`)).length;
const countFollowing = (uid) => [...follows].filter((k) => k.startsWith(`${uid}>`)).length;

function findPost(id) {
  return posts.get(id) || fail(404, '动态不存在');
}

// ─── REST ───────────────────────────────────────────────────────────────────────────────────────

const app = express();
app.use(express.json({ limit: '2mb' }));

// Uploaded videos are public so players can fetch them without a token.
app.get('/uploads/:name', (req, res) => {
  const f = uploads.get(req.params.name);
  if (!f) return res.status(404).json({ error: '文件不存在' });
  res.type(f.mimetype || 'application/octet-stream').send(f.buffer);
});

app.post('/auth/send-code', (req, res) => {
  const phone = str(req.body?.phone);
  if (!/^1\d{10}$/.test(phone)) fail(400, '手机号格式不正确');
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  codes.set(phone, code);
  res.json({ message: '验证码已发送', devCode: code });
});

function issueToken(user) {
  const token = crypto.randomBytes(24).toString('hex');
  tokens.set(token, user.id);
  return { token, user: publicUser(user) };
}

app.post('/auth/register', (req, res) => {
  const phone = str(req.body?.phone);
  const code = str(req.body?.code);
  const password = typeof req.body?.password === 'string' ? req.body.password : '';
  const role = str(req.body?.role);
  if (!/^1\d{10}$/.test(phone)) fail(400, '手机号格式不正确');
  if (!code || codes.get(phone) !== code) fail(400, '验证码错误');
  if (usersByPhone.has(phone)) fail(409, '手机号已注册');
  if (role !== 'seeker' && role !== 'employer') fail(400, '请选择求职者或企业身份');
  if (password.length < 6) fail(400, '密码至少 6 位');
  codes.delete(phone);
  const salt = crypto.randomBytes(16).toString('hex');
  const user = { id: nextId('u'), phone, role, created_at: now(), salt, hash: hashPassword(password, salt) };
  users.set(user.id, user);
  usersByPhone.set(phone, user.id);
  if (role === 'seeker') {
    seekers.set(user.id, {
      id: nextId('s'), user_id: user.id, name: '', gender: '', birth_year: null, city: '', education: '',
      school: '', major: '', work_years: 0, skills: [], certificates: [], work_history: [], video_url: '',
      expected_position: '', expected_salary_min: 0, expected_salary_max: 0, unemployed_months: 0, self_intro: '',
    });
  } else {
    employers.set(user.id, {
      id: nextId('e'), user_id: user.id, company_name: '', industry: '', scale: '', contact_name: '',
      contact_phone: phone, description: '', status: 'approved',
    });
  }
  res.json(issueToken(user));
});

app.post('/auth/login', (req, res) => {
  const phone = str(req.body?.phone);
  const password = typeof req.body?.password === 'string' ? req.body.password : '';
  const user = users.get(usersByPhone.get(phone));
  if (!user || hashPassword(password, user.salt) !== user.hash) fail(401, '手机号或密码错误');
  res.json(issueToken(user));
});

// Everything below needs `Authorization: Bearer <token>`.
app.use((req, res, next) => {
  const m = /^Bearer\s+(\S+)$/i.exec(req.get('authorization') || '');
  const user = m && users.get(tokens.get(m[1]));
  if (!user) return res.status(401).json({ error: '未登录' });
  req.user = user;
  next();
});

const requireRole = (role, message) => (req, res, next) =>
  (req.user.role === role ? next() : res.status(403).json({ error: message }));
const seekerOnly = requireRole('seeker', '仅求职者可用');
const employerOnly = requireRole('employer', '仅企业用户可用');

app.get('/me', (req, res) => {
  const u = req.user;
  let profile = null;
  if (u.role === 'seeker') {
    const p = seekers.get(u.id);
    profile = { id: p.id, name: p.name, complete: isComplete(p), education: p.education, city: p.city,
      expected_position: p.expected_position };
  } else if (u.role === 'employer') {
    const e = employers.get(u.id);
    profile = { id: e.id, company_name: e.company_name, status: e.status };
  }
  res.json({ user: publicUser(u), profile });
});

app.get('/seeker/profile', seekerOnly, (req, res) => {
  res.json({ profile: seekerProfileJson(seekers.get(req.user.id)) });
});

app.put('/seeker/profile', seekerOnly, (req, res) => {
  const b = req.body || {};
  const old = seekers.get(req.user.id);
  const education = str(b.education);
  if (education && !EDUCATION.includes(education)) fail(400, '学历不正确');
  const min = int(b.expected_salary_min);
  const max = int(b.expected_salary_max);
  if (min < 0 || max < 0 || (max > 0 && min > max)) fail(400, '期望薪资范围不正确');
  const history = Array.isArray(b.work_history) ? b.work_history : [];
  seekers.set(req.user.id, {
    id: old.id,
    user_id: req.user.id,
    name: str(b.name),
    gender: str(b.gender),
    birth_year: b.birth_year == null || b.birth_year === '' ? null : int(b.birth_year, null),
    city: str(b.city),
    education,
    school: str(b.school),
    major: str(b.major),
    work_years: Math.max(0, int(b.work_years)),
    skills: strList(b.skills),
    certificates: strList(b.certificates),
    work_history: history.filter((w) => w && typeof w === 'object').map((w) => ({
      company: str(w.company), position: str(w.position), start: str(w.start), end: str(w.end),
      description: str(w.description),
    })),
    video_url: str(b.video_url),
    expected_position: str(b.expected_position),
    expected_salary_min: min,
    expected_salary_max: max,
    unemployed_months: Math.max(0, int(b.unemployed_months)),
    self_intro: str(b.self_intro),
  });
  res.json({ ok: true });
});

const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 200 * 1024 * 1024 } });
app.post('/upload/video', upload.single('video'), (req, res) => {
  if (!req.file) fail(400, '未收到视频文件');
  const ext = (path.extname(req.file.originalname || '').toLowerCase().match(/^\.[a-z0-9]{1,5}$/) || ['.mp4'])[0];
  const name = `${Date.now()}-${crypto.randomBytes(6).toString('hex')}${ext}`;
  uploads.set(name, { buffer: req.file.buffer, mimetype: req.file.mimetype });
  res.json({ url: `/uploads/${name}`, size: req.file.size });
});

app.post('/jobs', employerOnly, (req, res) => {
  res.json(createJob(req.user, req.body || {}));
});

app.get('/employer/jobs', employerOnly, (req, res) => {
  const mine = [...jobs.values()].filter((j) => j.employer_user_id === req.user.id).reverse();
  res.json({
    jobs: mine.map((j) => {
      const matched = matchedSeekers(j);
      const talked = new Set(messages.filter((m) => m.type === 'chat' && m.job_id === j.id)
        .map((m) => (m.sender_id === req.user.id ? m.receiver_id : m.sender_id))
        .filter((uid) => users.get(uid)?.role === 'seeker'));
      return { ...jobJson(j), match_count: String(matched.length), contacted_count: String(talked.size) };
    }),
    note: null,
  });
});

app.get('/jobs/recommended', seekerOnly, (req, res) => {
  const profile = seekers.get(req.user.id);
  const list = [...jobs.values()].filter((j) => j.status === 'open')
    .map((j) => ({ ...jobJson(j), match_score: score(profile, j) }))
    .sort((a, b) => b.match_score - a.match_score || b.created_at.localeCompare(a.created_at));
  const note = isComplete(profile) ? null : '完善个人档案（姓名、城市、学历、期望职位）后，可获得更精准的岗位推荐';
  res.json({ jobs: list, note });
});

app.get('/jobs/:id/candidates', employerOnly, (req, res) => {
  const job = jobs.get(req.params.id) || fail(404, '岗位不存在');
  if (job.employer_user_id !== req.user.id) fail(403, '无权查看该岗位的候选人');
  const candidates = matchedSeekers(job).map(({ profile, user, score: s }) => {
    const rec = matchRecord(job.id, user.id);
    const { id, user_id, ...fields } = profile;
    return {
      ...fields,
      match_id: rec.id,
      score: s,
      match_status: contacted(job, user.id) ? 'contacted' : 'pushed',
      matched_at: rec.matched_at,
      seeker_id: id,
      user_id,
      phone: user.phone,
    };
  });
  res.json({ candidates });
});

app.get('/messages', (req, res) => {
  const me = req.user.id;
  res.json({ messages: messages.filter((m) => m.sender_id === me || m.receiver_id === me).map((m) => messageJson(m, me)) });
});

app.get('/messages/with/:peerId', (req, res) => {
  const me = req.user.id;
  const peer = req.params.peerId;
  res.json({
    messages: messages.filter((m) => (m.sender_id === me && m.receiver_id === peer) ||
      (m.sender_id === peer && m.receiver_id === me)).map((m) => messageJson(m, me)),
  });
});

app.post('/messages', (req, res) => {
  const to = str(req.body?.to);
  const content = str(req.body?.content);
  const jobId = str(req.body?.job_id) || null;
  if (!users.has(to)) fail(404, '对方用户不存在');
  if (to === req.user.id) fail(400, '不能给自己发消息');
  if (!content) fail(400, '消息内容不能为空');
  if (jobId && !jobs.has(jobId)) fail(404, '岗位不存在');
  const m = addMessage({ sender_id: req.user.id, receiver_id: to, content, job_id: jobId, type: 'chat' });
  res.json({ message: messageJson(m, req.user.id) });
});

app.post('/messages/:id/read', (req, res) => {
  const m = messages.find((x) => x.id === req.params.id) || fail(404, '消息不存在');
  if (m.receiver_id === req.user.id) m.is_read = true;
  res.json({ ok: true });
});

app.post('/posts', (req, res) => {
  const b = req.body || {};
  const type = str(b.type);
  const content = str(b.content);
  let matchedCount = 0;
  let jobId = null;
  if (type === 'job') {
    if (req.user.role !== 'employer') fail(403, '仅企业用户可发布招工帖');
    const created = createJob(req.user, { ...b, description: str(b.description) || content });
    jobId = created.job.id;
    matchedCount = created.matchedCount;
  } else if (type === 'seeker') {
    if (!content && !str(b.video_url)) fail(400, '请填写内容');
  } else {
    fail(400, '帖子类型不正确');
  }
  const p = {
    id: nextId('p'), type, content, city: str(b.city),
    expected_salary_min: int(b.expected_salary_min), expected_salary_max: int(b.expected_salary_max),
    video_url: str(b.video_url), skills: strList(type === 'job' ? b.skills_required : b.skills),
    job_id: jobId, repost_of: null, status: 'active', audit_status: 'approved', created_at: now(),
    author_id: req.user.id,
  };
  posts.set(p.id, p);
  res.json({ post: postJson(p, req.user.id), matchedCount });
});

app.get('/posts/:id', (req, res) => {
  res.json({ post: postJson(findPost(req.params.id), req.user.id), matchedCount: 0 });
});

app.get('/posts/:id/comments', (req, res) => {
  const p = findPost(req.params.id);
  res.json({
    comments: comments.filter((c) => c.post_id === p.id)
      .map((c) => ({ id: c.id, content: c.content, created_at: c.created_at, author: authorJson(c.author_id) })),
  });
});

app.post('/posts/:id/comments', (req, res) => {
  const p = findPost(req.params.id);
  const content = str(req.body?.content);
  if (!content) fail(400, '评论内容不能为空');
  comments.push({ id: nextId('c'), post_id: p.id, author_id: req.user.id, content, created_at: now() });
  notify(p.author_id, req.user.id, 'comment', `评论了你的动态：${content}`, p.id);
  res.json({ ok: true });
});

function toggle(set, notifyType, notifyText, countKey, flagKey) {
  return (req, res) => {
    const p = findPost(req.params.id);
    const key = `${p.id}:${req.user.id}`;
    const on = req.method === 'POST';
    if (on && !set.has(key)) {
      set.add(key);
      notify(p.author_id, req.user.id, notifyType, notifyText, p.id);
    } else if (!on) {
      set.delete(key);
    }
    const count = [...set].filter((k) => k.startsWith(`${p.id}:`)).length;
    res.json({ ok: true, [flagKey]: on, [countKey]: count });
  };
}
app.post('/posts/:id/like', toggle(likes, 'like', '赞了你的动态', 'like_count', 'liked'));
app.delete('/posts/:id/like', toggle(likes, 'like', '', 'like_count', 'liked'));
app.post('/posts/:id/repost', toggle(reposts, 'repost', '转发了你的动态', 'repost_count', 'reposted'));
app.delete('/posts/:id/repost', toggle(reposts, 'repost', '', 'repost_count', 'reposted'));

function followHandler(req, res) {
  const target = users.get(req.params.id) || fail(404, '用户不存在');
  if (target.id === req.user.id) fail(400, '不能关注自己');
  const key = `${req.user.id}>${target.id}`;
  const on = req.method === 'POST';
  if (on && !follows.has(key)) {
    follows.add(key);
    notify(target.id, req.user.id, 'follow', '关注了你', null);
  } else if (!on) {
    follows.delete(key);
  }
  res.json({ ok: true, followed: on, followers: countFollowers(target.id) });
}
app.post('/users/:id/follow', followHandler);
app.delete('/users/:id/follow', followHandler);

app.get('/users/:id', (req, res) => {
  const u = users.get(req.params.id) || fail(404, '用户不存在');
  const s = seekers.get(u.id);
  const e = employers.get(u.id);
  const seekerFields = s ? (({ id, user_id, ...rest }) => rest)(s) : {};
  res.json({
    user: {
      ...seekerFields,
      id: u.id,
      role: u.role,
      created_at: u.created_at,
      name: s ? s.name : e?.company_name || '',
      city: s ? s.city : '',
      company_name: e?.company_name || '',
      industry: e?.industry || '',
      scale: e?.scale || '',
      company_description: e?.description || '',
      followers: countFollowers(u.id),
      following: countFollowing(u.id),
      followed: follows.has(`${req.user.id}>${u.id}`),
      is_self: u.id === req.user.id,
    },
    posts: [...posts.values()].filter((p) => p.author_id === u.id).reverse().map((p) => postJson(p, req.user.id)),
  });
});

app.get('/notifications', (req, res) => {
  const mine = notifications.filter((n) => n.user_id === req.user.id).reverse();
  res.json({
    notifications: mine.map(({ user_id, actor_id, ...n }) => ({ ...n, actor: authorJson(actor_id) })),
    unread: mine.filter((n) => !n.is_read).length,
  });
});

app.post('/notifications/read', (req, res) => {
  for (const n of notifications) if (n.user_id === req.user.id) n.is_read = true;
  res.json({ ok: true });
});

app.use((req, res) => res.status(404).json({ error: '接口不存在' }));

// Errors thrown by handlers (HttpError), bad JSON bodies and upload limits end here.
app.use((err, req, res, next) => {
  if (err instanceof HttpError) return res.status(err.status).json({ error: err.message });
  if (err instanceof multer.MulterError) return res.status(400).json({ error: `上传失败：${err.code}` });
  if (err.type === 'entity.parse.failed') return res.status(400).json({ error: '请求格式不正确' });
  console.error(err);
  res.status(500).json({ error: '服务器内部错误' });
});

// ─── Socket.IO ──────────────────────────────────────────────────────────────────────────────────

const server = http.createServer(app);
io = new Server(server, { cors: { origin: '*' } });

io.use((socket, next) => {
  const user = users.get(tokens.get(socket.handshake.auth?.token));
  if (!user) return next(new Error('未登录'));
  socket.data.user = user;
  next();
});

const obj = (v) => (v && typeof v === 'object' && !Array.isArray(v) ? v : {});
const reply = (ack, value) => { if (typeof ack === 'function') ack(value); };
const online = (uid) => (io.sockets.adapter.rooms.get(`user:${uid}`)?.size || 0) > 0;

function leaveRoom(socket, roomId) {
  const room = rooms.get(roomId);
  if (!room || !room.delete(socket.id)) return;
  socket.leave(`meeting:${roomId}`);
  io.to(`meeting:${roomId}`).emit('meeting:peer-left', { uid: socket.data.user.id, roomId });
  if (room.size === 0) rooms.delete(roomId);
}

io.on('connection', (socket) => {
  const me = socket.data.user;
  socket.join(`user:${me.id}`);

  for (const event of ['rtc:call', 'rtc:accept', 'rtc:reject', 'rtc:offer', 'rtc:answer', 'rtc:ice', 'rtc:hangup']) {
    socket.on(event, (data, ack) => {
      const d = obj(data);
      const to = str(d.to);
      if (!to) return reply(ack, { ok: false });
      if (!online(to)) {
        socket.emit('rtc:offline', { from: to });
        return reply(ack, { ok: false, offline: true });
      }
      io.to(`user:${to}`).emit(event, { ...d, from: me.id, fromRole: me.role });
      reply(ack, { ok: true });
    });
  }

  socket.on('meeting:create', (data, ack) => {
    if (typeof data === 'function') [data, ack] = [undefined, data];
    let roomId;
    do roomId = crypto.randomBytes(4).toString('hex').slice(0, 6); while (rooms.has(roomId));
    rooms.set(roomId, new Map());
    reply(ack, { roomId });
  });

  socket.on('meeting:join', (data, ack) => {
    const roomId = str(obj(data).roomId);
    if (!roomId) return reply(ack, { members: [], error: '缺少房间号' });
    if (!rooms.has(roomId)) rooms.set(roomId, new Map()); // an invite may outlive its room: start it again
    const room = rooms.get(roomId);
    const seen = new Set([me.id]);
    const members = [];
    for (const m of room.values()) if (!seen.has(m.uid)) { seen.add(m.uid); members.push({ uid: m.uid, role: m.role }); }
    room.set(socket.id, { uid: me.id, role: me.role });
    socket.join(`meeting:${roomId}`);
    socket.to(`meeting:${roomId}`).emit('meeting:peer-joined', { uid: me.id, role: me.role, roomId });
    reply(ack, { members });
  });

  socket.on('meeting:signal', (data, ack) => {
    const d = obj(data);
    const to = str(d.to);
    if (to) io.to(`user:${to}`).emit('meeting:signal', { roomId: str(d.roomId), from: me.id, data: d.data ?? null });
    reply(ack, { ok: Boolean(to) });
  });

  socket.on('meeting:leave', (data, ack) => {
    leaveRoom(socket, str(obj(data).roomId));
    reply(ack, { ok: true });
  });

  socket.on('disconnect', () => {
    for (const roomId of [...rooms.keys()]) leaveRoom(socket, roomId);
  });
});

// ─── Start ──────────────────────────────────────────────────────────────────────────────────────

const port = int(process.env.PORT, 8787);
server.listen(port, '127.0.0.1', () => {
  console.log(`stub server listening on 127.0.0.1:${server.address().port}`);
});
